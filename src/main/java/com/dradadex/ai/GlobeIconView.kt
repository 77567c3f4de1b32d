/*
 * Strokes a globe inside the largest square that fits the view, centred on both axes. It draws an
 * outer circle, a narrow meridian ellipse, a vertical axis and two parallels at 39% and 61% of the
 * height. Every size, including the stroke width, is a fraction of the square's side.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import kotlin.math.min

internal class GlobeIconView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.text
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * This one RectF is reused for both ovals so that onDraw allocates nothing.
     */
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width, height).toFloat()
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        // The inset is half the stroke plus a 4% margin, which keeps the stroke inside the square.
        // For example, size 100 gives stroke 8.5 and inset 8.25.
        val stroke = size * 0.085f
        val inset = stroke / 2f + size * 0.04f
        paint.strokeWidth = stroke
        paint.color = Theme.text

        rect.set(left + inset, top + inset, left + size - inset, top + size - inset)
        canvas.drawOval(rect, paint)

        val centerX = left + size / 2f
        // The meridian ellipse spans 31%–69% of the width, so it is narrower than the outer
        // circle.
        rect.set(left + size * 0.31f, top + inset, left + size * 0.69f, top + size - inset)
        canvas.drawOval(rect, paint)
        canvas.drawLine(centerX, top + inset, centerX, top + size - inset, paint)
        canvas.drawLine(
            left + size * 0.18f,
            top + size * 0.39f,
            left + size * 0.82f,
            top + size * 0.39f,
            paint
        )
        canvas.drawLine(
            left + size * 0.18f,
            top + size * 0.61f,
            left + size * 0.82f,
            top + size * 0.61f,
            paint
        )
    }
}
