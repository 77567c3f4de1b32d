/*
 * Draws a "more" icon as three filled dots in a horizontal row, centred in the view, in the colour
 * passed in.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class MoreIconView(context: Context, private val iconColor: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val side = minOf(width, height).toFloat()
        val x = width / 2f
        val y = height / 2f
        // Sizes scale with the shorter side, so at 48 px the radius is about 4.1 and the dots are
        // 12.5 px apart.
        val radius = (side * 0.085f).coerceAtLeast(2.1f)
        val gap = side * 0.26f
        paint.color = iconColor
        canvas.drawCircle(x - gap, y, radius, paint)
        canvas.drawCircle(x, y, radius, paint)
        canvas.drawCircle(x + gap, y, radius, paint)
    }
}
