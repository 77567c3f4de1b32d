/*
 * Strokes one of six import-option glyphs in one fixed colour. The glyph sits in the largest
 * centred square of the view, and every coordinate is a fraction of that square's side, so any
 * size renders the same shape. onDraw resets the shared Paint to stroke mode with a width scaled
 * to the square, then dispatches on kind. The RectF and Path are reused across routines and draws,
 * so each routine sets or resets them before use.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import kotlin.math.min

/**
 * iconColor is a packed ARGB Int, and it is applied on every draw.
 */
internal class ImportOptionIconView(
    context: Context,
    private val kind: ImportOptionIconKind,
    private val iconColor: Int
) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * The rect and path are shared scratch objects. A routine must set or reset them before
     * drawing, and none keeps state between calls.
     */
    private val rect = RectF()
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width, height).toFloat()
        // A zero-width or zero-height view has nothing to draw, so it returns before any geometry
        // is computed.
        if (size <= 0f) return
        // left and top centre the square. A 100×60 view gives size 60, left 20, top 0.
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        paint.color = iconColor
        paint.style = Paint.Style.STROKE
        // The stroke is 8.5% of the side but never below 1.65 px. Size 30 gives 2.55 px, while
        // size 16 would give 1.36 px and is raised to 1.65 px.
        paint.strokeWidth = maxOf(size * 0.085f, 1.65f)
        when (kind) {
            ImportOptionIconKind.UPLOAD -> drawUpload(canvas, left, top, size)
            ImportOptionIconKind.BOOK -> drawBook(canvas, left, top, size)
            ImportOptionIconKind.PLAIN_TEXT -> drawPlainText(canvas, left, top, size)
            ImportOptionIconKind.LINK -> drawLink(canvas, left, top, size)
            ImportOptionIconKind.NETDISK -> drawNetdisk(canvas, left, top, size)
            ImportOptionIconKind.INFO -> drawInfo(canvas, left, top, size)
        }
    }

    /**
     * Draws a page outline with a folded top-right corner and an upward arrow in the middle.
     */
    private fun drawUpload(canvas: Canvas, left: Float, top: Float, size: Float) {
        rect.set(left + size * 0.22f, top + size * 0.14f, left + size * 0.78f, top + size * 0.86f)
        canvas.drawRoundRect(rect, size * 0.075f, size * 0.075f, paint)

        // The shared path still holds the previous glyph's points, so it must be reset first.
        path.reset()
        path.moveTo(left + size * 0.60f, top + size * 0.14f)
        path.lineTo(left + size * 0.78f, top + size * 0.32f)
        path.lineTo(left + size * 0.60f, top + size * 0.32f)
        path.close()
        canvas.drawPath(path, paint)

        // The arrow shaft runs from 70% up to 40% of the height. Both arrowhead strokes start at
        // its tip, (0.50, 0.40).
        canvas.drawLine(
            left + size * 0.50f,
            top + size * 0.70f,
            left + size * 0.50f,
            top + size * 0.40f,
            paint
        )
        canvas.drawLine(
            left + size * 0.50f,
            top + size * 0.40f,
            left + size * 0.38f,
            top + size * 0.52f,
            paint
        )
        canvas.drawLine(
            left + size * 0.50f,
            top + size * 0.40f,
            left + size * 0.62f,
            top + size * 0.52f,
            paint
        )
    }

    /**
     * Draws a cover with a spine line at 34% of the width and two text lines, the second slightly
     * shorter.
     */
    private fun drawBook(canvas: Canvas, left: Float, top: Float, size: Float) {
        rect.set(left + size * 0.20f, top + size * 0.16f, left + size * 0.78f, top + size * 0.84f)
        canvas.drawRoundRect(rect, size * 0.07f, size * 0.07f, paint)
        canvas.drawLine(
            left + size * 0.34f,
            top + size * 0.16f,
            left + size * 0.34f,
            top + size * 0.84f,
            paint
        )
        canvas.drawLine(
            left + size * 0.42f,
            top + size * 0.34f,
            left + size * 0.66f,
            top + size * 0.34f,
            paint
        )
        canvas.drawLine(
            left + size * 0.42f,
            top + size * 0.48f,
            left + size * 0.64f,
            top + size * 0.48f,
            paint
        )
    }

    /**
     * Draws a page with three text lines. The last line ends at 56% instead of 66%, so it reads as
     * a paragraph end.
     */
    private fun drawPlainText(canvas: Canvas, left: Float, top: Float, size: Float) {
        rect.set(left + size * 0.22f, top + size * 0.16f, left + size * 0.78f, top + size * 0.84f)
        canvas.drawRoundRect(rect, size * 0.07f, size * 0.07f, paint)
        canvas.drawLine(
            left + size * 0.34f,
            top + size * 0.36f,
            left + size * 0.66f,
            top + size * 0.36f,
            paint
        )
        canvas.drawLine(
            left + size * 0.34f,
            top + size * 0.50f,
            left + size * 0.66f,
            top + size * 0.50f,
            paint
        )
        canvas.drawLine(
            left + size * 0.34f,
            top + size * 0.64f,
            left + size * 0.56f,
            top + size * 0.64f,
            paint
        )
    }

    /**
     * Draws two rounded links that overlap between 46% and 54% of the width. A diagonal stroke
     * crosses the overlap from lower left to upper right.
     */
    private fun drawLink(canvas: Canvas, left: Float, top: Float, size: Float) {
        rect.set(left + size * 0.16f, top + size * 0.42f, left + size * 0.54f, top + size * 0.70f)
        canvas.drawRoundRect(rect, size * 0.14f, size * 0.14f, paint)
        rect.set(left + size * 0.46f, top + size * 0.30f, left + size * 0.84f, top + size * 0.58f)
        canvas.drawRoundRect(rect, size * 0.14f, size * 0.14f, paint)
        canvas.drawLine(
            left + size * 0.42f,
            top + size * 0.56f,
            left + size * 0.58f,
            top + size * 0.44f,
            paint
        )
    }

    /**
     * Draws a folder traced clockwise from its left edge. Its corners are rounded with quadratic
     * curves, and a plus sign sits centred at (0.61, 0.58).
     */
    private fun drawNetdisk(canvas: Canvas, left: Float, top: Float, size: Float) {
        path.reset()
        path.moveTo(left + size * 0.16f, top + size * 0.38f)
        path.lineTo(left + size * 0.16f, top + size * 0.76f)
        path.quadTo(
            left + size * 0.16f,
            top + size * 0.84f,
            left + size * 0.24f,
            top + size * 0.84f
        )
        path.lineTo(left + size * 0.76f, top + size * 0.84f)
        path.quadTo(
            left + size * 0.84f,
            top + size * 0.84f,
            left + size * 0.84f,
            top + size * 0.76f
        )
        path.lineTo(left + size * 0.84f, top + size * 0.42f)
        path.quadTo(
            left + size * 0.84f,
            top + size * 0.34f,
            left + size * 0.76f,
            top + size * 0.34f
        )
        // These three points form the raised tab. The top edge steps up from 34% to 24% between x
        // = 0.52 and x = 0.44.
        path.lineTo(left + size * 0.52f, top + size * 0.34f)
        path.lineTo(left + size * 0.44f, top + size * 0.24f)
        path.lineTo(left + size * 0.24f, top + size * 0.24f)
        path.quadTo(
            left + size * 0.16f,
            top + size * 0.24f,
            left + size * 0.16f,
            top + size * 0.32f
        )
        path.close()
        canvas.drawPath(path, paint)
        // The plus has arms 0.11 of the side long in each direction from its centre.
        canvas.drawLine(
            left + size * 0.50f,
            top + size * 0.58f,
            left + size * 0.72f,
            top + size * 0.58f,
            paint
        )
        canvas.drawLine(
            left + size * 0.61f,
            top + size * 0.47f,
            left + size * 0.61f,
            top + size * 0.69f,
            paint
        )
    }

    /**
     * Draws a circle, a vertical stem and a filled dot above the stem.
     */
    private fun drawInfo(canvas: Canvas, left: Float, top: Float, size: Float) {
        rect.set(left + size * 0.16f, top + size * 0.16f, left + size * 0.84f, top + size * 0.84f)
        canvas.drawOval(rect, paint)
        canvas.drawLine(
            left + size * 0.50f,
            top + size * 0.46f,
            left + size * 0.50f,
            top + size * 0.66f,
            paint
        )
        // The dot must be filled, so the style is switched to fill and then restored to stroke,
        // the state every other routine expects.
        paint.style = Paint.Style.FILL
        canvas.drawCircle(left + size * 0.50f, top + size * 0.34f, size * 0.045f, paint)
        paint.style = Paint.Style.STROKE
    }
}
