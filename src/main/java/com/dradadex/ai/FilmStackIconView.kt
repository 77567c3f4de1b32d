/*
 * Draws three overlapping rounded square outlines in one color, centered in the view and scaled to
 * its shorter side, so a non-square view leaves equal empty margins.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import kotlin.math.min

class FilmStackIconView(context: Context, private val iconColor: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val side = min(width, height).toFloat()
        val left = (width - side) / 2f
        val top = (height - side) / 2f
        paint.color = iconColor
        // Stroke is 7.5% of the side but at least 2 px: a 100 px side gives 7.5 px, a 20 px side
        // gives 2 px.
        paint.strokeWidth = (side * .075f).coerceAtLeast(2f)
        fun drawFrame(start: Float, end: Float, radius: Float) {
            rect.set(left + side * start, top + side * start, left + side * end, top + side * end)
            canvas.drawRoundRect(rect, side * radius, side * radius, paint)
        }
        // Frames span 24–76%, 18–70% and 30–82% of the side, so the outer two are shifted 6%
        // up-left and down-right of the middle one.
        drawFrame(.24f, .76f, .05f)
        drawFrame(.18f, .70f, .04f)
        drawFrame(.30f, .82f, .04f)
    }
}
