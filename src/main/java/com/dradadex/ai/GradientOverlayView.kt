/*
 * Covers the whole view with a vertical black gradient: partly dark at the top, clear at 45% of
 * the height, nearly opaque at the bottom. The shader is rebuilt on each draw so it always matches
 * the current height, and it is cleared afterwards.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.View

internal class GradientOverlayView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val path = Path().apply { addRect(0f, 0f, width.toFloat(), h, Path.Direction.CW) }
        // 0xEE000000 is a Long literal beyond Int range, so toInt() is needed to keep its bits as
        // an ARGB colour.
        paint.shader = LinearGradient(
            0f, 0f, 0f, h,
            intArrayOf(0x66000000, 0x00000000, 0xEE000000.toInt()),
            floatArrayOf(0f, 0.45f, 1f),
            Shader.TileMode.CLAMP
        )
        canvas.drawPath(path, paint)
        paint.shader = null
    }
}
