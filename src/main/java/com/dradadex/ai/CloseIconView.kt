/*
 * Draws an X as two round-capped lines, centred in the largest square that fits the view.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class CloseIconView(context: Context, private val iconColor: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For a 100x60 view, size is 60, left is 20 and top is 0.
        val size = minOf(width, height).toFloat()
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        paint.color = iconColor
        // Stroke width is 16% of the square but never below 2 px.
        paint.strokeWidth = (size * 0.16f).coerceAtLeast(2f)
        // A 28% inset keeps the round caps inside the square: at size 60, the inset is 16.8 and
        // the half-stroke is 4.8.
        val inset = size * 0.28f
        canvas.drawLine(left + inset, top + inset, left + size - inset, top + size - inset, paint)
        canvas.drawLine(left + size - inset, top + inset, left + inset, top + size - inset, paint)
    }

}
