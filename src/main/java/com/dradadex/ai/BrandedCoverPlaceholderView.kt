/*
 * Draws a placeholder cover: a diagonal dark gradient filling the view, with a fixed text label
 * centered on it over an offset translucent shadow.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.view.View
import kotlin.math.min

class BrandedCoverPlaceholderView(context: Context) : View(context) {
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        color = 0x66000000
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The shader is rebuilt on every draw, so the gradient always runs from the top-left to
        // the bottom-right corner of the current size.
        bgPaint.shader = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            intArrayOf(0xFF171614.toInt(), 0xFF080809.toInt(), 0xFF22201A.toInt()),
            floatArrayOf(0f, 0.58f, 1f),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

        // Text size is 14% of the shorter side, kept between 10 and 18 px; for example, a 100x150
        // view gives 14.
        val textSize = (min(width, height) * 0.14f).coerceIn(10f, 18f)
        wordPaint.textSize = textSize
        shadowPaint.textSize = textSize
        // Subtracting half of ascent plus descent centers the glyphs vertically instead of putting
        // the baseline at the middle.
        val baseline = height / 2f - (wordPaint.descent() + wordPaint.ascent()) / 2f
        // The shadow is drawn first, one pixel right and down, so the label paints over it.
        canvas.drawText("AI片场", width / 2f + 1f, baseline + 1f, shadowPaint)
        wordPaint.color = 0x55D5AF50
        canvas.drawText("AI片场", width / 2f, baseline, wordPaint)
    }
}
