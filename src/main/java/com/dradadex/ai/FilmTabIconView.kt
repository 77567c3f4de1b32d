/*
 * Draws one of four tab-bar glyphs on a 30-unit grid that is scaled to the view's smaller side,
 * gold when selectedState is true and text3 otherwise. onDraw sets the colour, scales the canvas,
 * then picks a routine by kind. Every routine shares one Paint and switches it between stroke and
 * fill, so a selected icon shows one part filled. drawCoin changes the colour and text settings,
 * which is why onDraw sets the colour again on each pass.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import kotlin.math.min

internal class FilmTabIconView(
    context: Context,
    private val kind: IconKind
) : View(context) {

    var selectedState: Boolean = false

    /**
     * strokeWidth is set in pixels, but the canvas scale in onDraw multiplies it again, so the
     * drawn line grows with the view size.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = dp(2.2f)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The colour is reset on every draw because drawCoin overwrites it for the currency glyph.
        paint.color = if (selectedState) Theme.gold else Theme.text3
        // The grid is 30 units wide and is not centred. A 90×60 view gives scale 2, so the icon
        // fills the left 60×60 square.
        val scale = min(width, height) / 30f
        // The scale is saved and then restored after the routine, so it never leaks into later
        // drawing on the same canvas.
        canvas.save()
        canvas.scale(scale, scale)
        when (kind) {
            IconKind.MOVIES -> drawClapper(canvas, selectedState)
            IconKind.RESOURCES -> drawResources(canvas, selectedState)
            IconKind.RECHARGE -> drawCoin(canvas, selectedState)
            IconKind.PROFILE -> drawProfile(canvas, selectedState)
        }
        canvas.restore()
    }

    /**
     * The body is always an outline. Only the slanted bar above it takes the selected fill.
     */
    private fun drawClapper(canvas: Canvas, selected: Boolean) {
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(RectF(5f, 11f, 25f, 25f), 4f, 4f, paint)
        val path = Path().apply {
            moveTo(6f, 9f)
            lineTo(24f, 5f)
            lineTo(25f, 10f)
            lineTo(7f, 14f)
            close()
        }
        paint.style = if (selected) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawPath(path, paint)
    }

    /**
     * The back card is always stroked and the front card is filled when selected, so the filled
     * front card covers the lower part of the back card.
     */
    private fun drawResources(canvas: Canvas, selected: Boolean) {
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(RectF(7f, 8f, 23f, 22f), 4f, 4f, paint)
        paint.style = if (selected) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawRoundRect(RectF(5f, 12f, 25f, 24f), 4f, 4f, paint)
    }

    private fun drawCoin(canvas: Canvas, selected: Boolean) {
        paint.style = if (selected) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawOval(RectF(5f, 5f, 25f, 25f), paint)
        paint.style = Paint.Style.FILL
        paint.textSize = 15f
        paint.typeface = Typeface.DEFAULT_BOLD
        // On a filled coin the glyph uses onAction so it stays visible. On an outlined coin it
        // keeps text3.
        paint.color = if (selected) Theme.onAction else Theme.text3
        // textAlign CENTER makes x = 15 the glyph's horizontal centre, and y = 20 is its baseline,
        // not its top.
        canvas.drawText("¥", 15f, 20f, paint)
    }

    private fun drawProfile(canvas: Canvas, selected: Boolean) {
        paint.style = if (selected) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawOval(RectF(10f, 5f, 20f, 15f), paint)
        val body = Path().apply {
            moveTo(6.5f, 24f)
            // The curve is left open. When it is filled, the fill closes it with a straight chord;
            // when it is stroked, only the arc shows.
            cubicTo(8f, 17f, 22f, 17f, 23.5f, 24f)
        }
        canvas.drawPath(body, paint)
    }

    /**
     * dp converts density-independent units to pixels using the display density.
     */
    private fun dp(value: Float): Float =
        value * resources.displayMetrics.density
}
