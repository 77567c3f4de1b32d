/*
 * Draws a placeholder poster card: a rounded cover filled with Theme.surface3, plus faint rounded
 * shapes for a badge, a dot and three text lines. Colors are read again from Theme on every draw,
 * so a theme switch shows on the next invalidate.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class MoviePosterSkeletonCardView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Theme.surface3
    }
    private val detailPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Hidden from accessibility, because the enclosing grid carries the loading description.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        coverPaint.color = Theme.surface3
        detailPaint.color = Theme.alpha(Theme.foreground, 0.11f)
        val radius = dp(MoviePosterLayout.cornerRadius)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, coverPaint)
        // The badge is 54dp wide but shrinks to leave 10dp on each side, and it is clamped at 0 on
        // very narrow cards.
        drawDetail(canvas, dp(10f), dp(10f), minOf(dp(54f), width - dp(20f)).coerceAtLeast(0f), dp(24f), dp(10f))
        // An 8dp square with a 4dp radius draws a circle whose right edge sits 12dp in from the
        // card's edge.
        drawDetail(canvas, width - dp(20f), dp(18f), dp(8f), dp(8f), dp(4f))
        val safeWidth = (width - dp(24f)).coerceAtLeast(0f)
        // Bars are anchored to the bottom edge. Example: width 519px at density 3 gives safeWidth
        // 447, so this bar is about 290.6px wide and starts 36px in.
        drawDetail(canvas, dp(12f), height - dp(72f), safeWidth * 0.65f, dp(10f))
        drawDetail(canvas, dp(12f), height - dp(52f), safeWidth * 0.85f, dp(18f), dp(4f))
        drawDetail(canvas, dp(12f), height - dp(24f), safeWidth * 0.7f, dp(10f))
    }

    private fun drawDetail(
        canvas: Canvas,
        x: Float,
        y: Float,
        itemWidth: Float,
        height: Float,
        cornerRadius: Float = dp(3f)
    ) = canvas.drawRoundRect(
        x,
        y,
        x + itemWidth,
        y + height,
        cornerRadius,
        cornerRadius,
        detailPaint
    )

    private fun dp(value: Float) = value * density
}
