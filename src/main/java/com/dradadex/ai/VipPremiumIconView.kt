/*
 * Draws a filled gold crown in a square whose side is min(width, height), centered in the view.
 * The crown is a seven-point polygon with three peaks plus a rounded band. Every coordinate is a
 * fraction of the side.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

class VipPremiumIconView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.goldHighlight
        style = Paint.Style.FILL
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * The path is reused, so it must be reset on each draw.
     */
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        // With a side of 100, the base sits at y=76 while the band spans 72 to 86, so the band
        // covers the polygon's bottom edge.
        val floor = top + size * 0.76f
        path.reset()
        path.moveTo(left + size * 0.14f, floor)
        path.lineTo(left + size * 0.20f, top + size * 0.36f)
        path.lineTo(left + size * 0.39f, top + size * 0.54f)
        path.lineTo(left + size * 0.50f, top + size * 0.18f)
        path.lineTo(left + size * 0.61f, top + size * 0.54f)
        path.lineTo(left + size * 0.80f, top + size * 0.36f)
        path.lineTo(left + size * 0.86f, floor)
        path.close()
        canvas.drawPath(path, paint)
        val band = RectF(
            left + size * 0.18f,
            top + size * 0.72f,
            left + size * 0.82f,
            top + size * 0.86f
        )
        canvas.drawRoundRect(band, size * 0.06f, size * 0.06f, paint)
    }
}
