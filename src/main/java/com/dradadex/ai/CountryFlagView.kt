/*
 * Draws a small flag-style badge for a two-letter code using only Canvas shapes. onDraw clips to a
 * rounded rectangle, picks a design by the upper-cased code, lifts the clip, then strokes a faint
 * outline. drawStar and drawFlower add shapes to several designs and share the one Paint, setting
 * its colour on every call. dp scales corner radii and bar widths with screen density.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

internal class CountryFlagView(
    context: Context,
    private val code: String,
) : View(context) {
    /**
     * One Paint serves every shape, so each branch sets its colour before drawing; it must be in
     * FILL style on entry, because only the outline step switches it to STROKE.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val roundedRect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The half-pixel inset keeps this rectangle, and the outline later drawn along it, just
        // inside the view: with width 100 it spans 0.5 to 99.5.
        roundedRect.set(0.5f, 0.5f, width - 0.5f, height - 0.5f)
        path.reset()
        path.addRoundRect(roundedRect, dp(3.5f), dp(3.5f), Path.Direction.CW)
        // This save pairs with the restore after the when block, so the rounded clip bounds every
        // design but not the outline.
        canvas.save()
        canvas.clipPath(path)

        // Root-locale upper-casing makes the match case-insensitive without locale-specific casing
        // rules.
        when (code.uppercase(Locale.ROOT)) {
            "US" -> {
                // Seven equal bands start with the coloured one: with height 70, band i spans 10i
                // to 10(i+1), so bands 0, 2, 4 and 6 are coloured and 1, 3 and 5 are white.
                repeat(7) { index ->
                    paint.color = if (index % 2 == 0) 0xFFB22234.toInt() else Color.WHITE
                    canvas.drawRect(0f, height * index / 7f, width.toFloat(), height * (index + 1) / 7f, paint)
                }
                // The canton is drawn last, so it covers the top-left 46% by 56% of the stripes.
                paint.color = 0xFF3C3B6E.toInt()
                canvas.drawRect(0f, 0f, width * 0.46f, height * 0.56f, paint)
            }
            "GB" -> {
                paint.color = 0xFF012169.toInt()
                canvas.drawRect(roundedRect, paint)
                // The 4 dp white bars go down first and the 2 dp bars over them, which leaves a 1
                // dp white edge on each side of the cross.
                paint.color = Color.WHITE
                canvas.drawRect(0f, height * 0.5f - dp(2f), width.toFloat(), height * 0.5f + dp(2f), paint)
                canvas.drawRect(width * 0.5f - dp(2f), 0f, width * 0.5f + dp(2f), height.toFloat(), paint)
                paint.color = 0xFFC8102E.toInt()
                canvas.drawRect(0f, height * 0.5f - dp(1f), width.toFloat(), height * 0.5f + dp(1f), paint)
                canvas.drawRect(width * 0.5f - dp(1f), 0f, width * 0.5f + dp(1f), height.toFloat(), paint)
            }
            "AU" -> {
                paint.color = 0xFF012169.toInt()
                canvas.drawRect(roundedRect, paint)
                drawStar(canvas, width * 0.72f, height * 0.58f, height * 0.12f, Color.WHITE)
            }
            "SG" -> {
                paint.color = Color.WHITE
                canvas.drawRect(roundedRect, paint)
                paint.color = 0xFFEF3340.toInt()
                canvas.drawRect(0f, 0f, width.toFloat(), height * 0.5f, paint)
                // A second circle of the same radius, shifted right by 6% of the width and drawn
                // in the band colour, hides most of the white one and leaves a crescent.
                paint.color = Color.WHITE
                canvas.drawCircle(width * 0.28f, height * 0.26f, height * 0.18f, paint)
                paint.color = 0xFFEF3340.toInt()
                canvas.drawCircle(width * 0.34f, height * 0.26f, height * 0.18f, paint)
            }
            "JP" -> {
                paint.color = Color.WHITE
                canvas.drawRect(roundedRect, paint)
                paint.color = 0xFFBC002D.toInt()
                canvas.drawCircle(width * 0.5f, height * 0.5f, height * 0.24f, paint)
            }
            "KR" -> {
                paint.color = Color.WHITE
                canvas.drawRect(roundedRect, paint)
                paint.color = 0xFFCD2E3A.toInt()
                canvas.drawCircle(width * 0.5f, height * 0.5f, height * 0.24f, paint)
                paint.color = 0xFF0047A0.toInt()
                // The sweep runs clockwise for 180 degrees from the right-hand point, and the y
                // axis points down, so with useCenter true the lower half of the disc turns blue.
                canvas.drawArc(
                    RectF(
                        width * 0.5f - height * 0.24f,
                        height * 0.5f - height * 0.24f,
                        width * 0.5f + height * 0.24f,
                        height * 0.5f + height * 0.24f,
                    ),
                    0f,
                    180f,
                    true,
                    paint,
                )
            }
            "CN" -> {
                paint.color = 0xFFE72E2E.toInt()
                canvas.drawRect(roundedRect, paint)
                drawStar(canvas, width * 0.28f, height * 0.32f, height * 0.17f, 0xFFFFD44D.toInt())
            }
            "TW" -> {
                paint.color = 0xFFD52B1E.toInt()
                canvas.drawRect(roundedRect, paint)
                paint.color = 0xFF173D8F.toInt()
                canvas.drawRect(0f, 0f, width * 0.48f, height * 0.54f, paint)
                drawStar(canvas, width * 0.24f, height * 0.27f, height * 0.13f, Color.WHITE)
            }
            "HK" -> {
                paint.color = 0xFFDE2D2D.toInt()
                canvas.drawRect(roundedRect, paint)
                drawFlower(canvas, width * 0.5f, height * 0.5f, height * 0.22f, Color.WHITE)
            }
            "MO" -> {
                paint.color = 0xFF138A57.toInt()
                canvas.drawRect(roundedRect, paint)
                drawFlower(canvas, width * 0.5f, height * 0.45f, height * 0.22f, Color.WHITE)
            }
            "XK" -> {
                paint.color = 0xFF244AA5.toInt()
                canvas.drawRect(roundedRect, paint)
                val map = Path().apply {
                    moveTo(width * 0.38f, height * 0.68f)
                    cubicTo(width * 0.45f, height * 0.46f, width * 0.63f, height * 0.42f, width * 0.64f, height * 0.56f)
                    lineTo(width * 0.58f, height * 0.72f)
                    close()
                }
                paint.color = 0xFFD8A333.toInt()
                canvas.drawPath(map, paint)
                // Star centres sit 8.8% of the width apart, running from 0.28 to 0.28 + 5 × 0.088
                // = 0.72 of the width.
                repeat(6) { index ->
                    drawStar(canvas, width * 0.28f + width * index * 0.088f, height * 0.24f, height * 0.045f, Color.WHITE)
                }
            }
            else -> {
                // Any code not listed, including an empty one, gets a plain dark fill so the badge
                // keeps its shape.
                paint.color = 0xFF26324A.toInt()
                canvas.drawRect(roundedRect, paint)
            }
        }
        canvas.restore()
        // Thin translucent outline around the rounded flag.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(0.8f)
        paint.color = 0x2EFFFFFF
        canvas.drawRoundRect(roundedRect, dp(3.5f), dp(3.5f), paint)
        // Style goes back to FILL because the next onDraw's fills depend on it.
        paint.style = Paint.Style.FILL
    }

    /**
     * Builds ten vertices 36 degrees apart that alternate between radius and 0.42 × radius.
     * Starting at −90 degrees puts index 0 straight above the centre, at (cx, cy − radius). It
     * overwrites the shared paint colour.
     */
    private fun drawStar(canvas: Canvas, cx: Float, cy: Float, radius: Float, fill: Int) {
        val star = Path()
        repeat(10) { index ->
            val angle = index * PI.toFloat() / 5f - PI.toFloat() / 2f
            val r = if (index % 2 == 0) radius else radius * 0.42f
            val x = cx + cos(angle) * r
            val y = cy + sin(angle) * r
            if (index == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
        paint.color = fill
        canvas.drawPath(star, paint)
    }

    /**
     * Five discs of radius 0.34 × radius are centred 0.52 × radius from (cx, cy) at 72-degree
     * steps starting at the right, and they overlap into a ring.
     */
    private fun drawFlower(canvas: Canvas, cx: Float, cy: Float, radius: Float, fill: Int) {
        paint.color = fill
        repeat(5) { index ->
            val angle = index * 2f * PI.toFloat() / 5f
            canvas.drawCircle(cx + cos(angle) * radius * 0.52f, cy + sin(angle) * radius * 0.52f, radius * 0.34f, paint)
        }
    }

    /**
     * At density 2, dp(3.5f) gives 7 px.
     */
    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
