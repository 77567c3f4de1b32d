/*
 * Draws 14 fixed-height, round-capped gold bars centered vertically as a decorative waveform.
 * Taller bars are drawn more opaque.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

internal class WaveformPreviewView(context: Context) : View(context) {
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.gold
        strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val heights = floatArrayOf(0.22f, 0.48f, 0.78f, 0.36f, 0.62f, 0.94f, 0.54f, 0.28f, 0.72f, 0.42f, 0.84f, 0.50f, 0.30f, 0.68f)
        // Each bar gets a slot 2*step wide and is centered in it. At width 280, step is 10 and the
        // bars sit at x=10, 30, up to 270.
        val step = width / (heights.size * 2f)
        val middle = height / 2f
        barPaint.strokeWidth = step.coerceAtLeast(4f)
        heights.forEachIndexed { i, value ->
            val x = step + i * step * 2f
            val h = height * value * 0.72f
            // The value 0.94 gives alpha 236. Alpha is restored to 255 after the loop.
            barPaint.alpha = (95 + value * 150).toInt().coerceIn(80, 245)
            canvas.drawLine(x, middle - h / 2f, x, middle + h / 2f, barPaint)
        }
        barPaint.alpha = 255
    }
}
