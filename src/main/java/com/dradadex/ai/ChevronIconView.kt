/*
 * Draws a two-stroke chevron in a given color inside a square centered in the view, with the
 * square's side equal to the view's shorter side. Under right-to-left layout, left and right are
 * swapped so the icon follows reading direction.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import kotlin.math.min

class ChevronIconView(
    context: Context,
    private val direction: ChevronDirection,
    private val iconColor: Int
) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, a 40x24 view gives a size of 24, with left 8 and top 0.
        val size = min(width, height).toFloat()
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        paint.color = iconColor
        // The stroke is 16% of size but at least 2 px, so small icons stay visible.
        paint.strokeWidth = (size * 0.16f).coerceAtLeast(2f)

        // The layout direction is read on each draw, so its current value decides which way the
        // chevron is mirrored.
        val resolvedDirection = if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            when (direction) {
                ChevronDirection.LEFT -> ChevronDirection.RIGHT
                ChevronDirection.RIGHT -> ChevronDirection.LEFT
                ChevronDirection.DOWN -> ChevronDirection.DOWN
            }
        } else {
            direction
        }

        when (resolvedDirection) {
            ChevronDirection.LEFT -> {
                canvas.drawLine(left + size * 0.62f, top + size * 0.24f, left + size * 0.38f, top + size * 0.5f, paint)
                canvas.drawLine(left + size * 0.38f, top + size * 0.5f, left + size * 0.62f, top + size * 0.76f, paint)
            }
            ChevronDirection.RIGHT -> {
                canvas.drawLine(left + size * 0.38f, top + size * 0.24f, left + size * 0.62f, top + size * 0.5f, paint)
                canvas.drawLine(left + size * 0.62f, top + size * 0.5f, left + size * 0.38f, top + size * 0.76f, paint)
            }
            ChevronDirection.DOWN -> {
                // Down uses a slightly thicker stroke with a lower 1.6 px floor; its two strokes
                // meet at (0.5, 0.62) of the square.
                paint.strokeWidth = (size * 0.17f).coerceAtLeast(1.6f)
                canvas.drawLine(left + size * 0.24f, top + size * 0.38f, left + size * 0.5f, top + size * 0.62f, paint)
                canvas.drawLine(left + size * 0.5f, top + size * 0.62f, left + size * 0.76f, top + size * 0.38f, paint)
            }
        }
    }
}
