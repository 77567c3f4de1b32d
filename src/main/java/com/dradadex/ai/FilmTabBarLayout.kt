/*
 * A LinearLayout that draws a 1 px line in the theme's line color along its top edge.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout

class FilmTabBarLayout(context: Context) : LinearLayout(context) {
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.line
        strokeWidth = 1f
    }

    init {
        // A ViewGroup skips onDraw unless this flag is cleared, so the line would not be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reads Theme.line on every draw rather than only at construction.
        dividerPaint.color = Theme.line
        canvas.drawLine(0f, 0f, width.toFloat(), 0f, dividerPaint)
    }
}
