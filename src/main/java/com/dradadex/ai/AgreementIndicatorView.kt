/*
 * Draws a round selection indicator. When unselected it is a translucent foreground ring. When
 * selected it is a filled gold disc with a check stroke. Setting selectedState triggers a redraw,
 * and the single shared paint has its style, color and width set before each shape.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import kotlin.math.min

internal class AgreementIndicatorView(context: Context) : View(context) {
	var selectedState: Boolean = false
		set(value) {
			field = value
			invalidate()
		}
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		strokeCap = Paint.Cap.ROUND
		strokeJoin = Paint.Join.ROUND
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// The radius is inset by 1.5dp so the widest stroke, 2dp centred on the edge, stays inside
		// the bounds; for example, a 24px view at density 2 gives a radius of 12 − 3 = 9px.
		val radius = min(width, height) / 2f - dp(1.5f)
		val cx = width / 2f
		val cy = height / 2f
		paint.style = Paint.Style.FILL
		paint.color = if (selectedState) Theme.gold else Color.TRANSPARENT
		canvas.drawCircle(cx, cy, radius, paint)
		paint.style = Paint.Style.STROKE
		paint.strokeWidth = dp(if (selectedState) 1.4f else 2f)
		paint.color = if (selectedState) Theme.gold else withAlpha(Theme.foreground, 0.56f)
		canvas.drawCircle(cx, cy, radius, paint)
		if (selectedState) {
			paint.color = Theme.onAction
			paint.strokeWidth = dp(2.1f)
			// The check points are fractions of the width and height, so the mark scales with the
			// view.
			val mark = Path().apply {
				moveTo(width * 0.29f, height * 0.52f)
				lineTo(width * 0.44f, height * 0.66f)
				lineTo(width * 0.72f, height * 0.36f)
			}
			canvas.drawPath(mark, paint)
		}
		paint.style = Paint.Style.FILL
	}

	private fun dp(value: Float) = value * resources.displayMetrics.density

	/**
	 * Replaces the alpha channel with the given fraction, so 0.56 gives (0.56 × 255).toInt() =
	 * 142.
	 */
	private fun withAlpha(color: Int, alpha: Float): Int = Color.argb(
		(alpha * 255).toInt(),
		Color.red(color),
		Color.green(color),
		Color.blue(color)
	)
}
