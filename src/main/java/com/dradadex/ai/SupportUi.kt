package com.dradadex.ai

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageButton
import android.widget.TextView

object SupportUi {
    fun dp(context: Context, value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    fun shape(context: Context, color: Int, radius: Int = 8, border: Int = Color.TRANSPARENT): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(context, radius).toFloat()
            setStroke(dp(context, 1), border)
        }

    fun label(context: Context, value: String, size: Float = 14f, color: Int = Theme.text): TextView =
        TextView(context).apply {
            this.text = context.dradaDexLocalized(value)
            textSize = size
            setTextColor(color)
            includeFontPadding = false
            setLineSpacing(dp(context, 2).toFloat(), 1f)
        }

    fun icon(context: Context, title: String, drawable: Int, action: () -> Unit): ImageButton =
        ImageButton(context).apply {
            setImageResource(drawable)
            imageTintList = ColorStateList.valueOf(Theme.text2)
            background = shape(context, Theme.alpha(Theme.foreground, 0.045f))
            contentDescription = context.dradaDexLocalized(title)
            tooltipText = contentDescription
            setPadding(dp(context, 14), dp(context, 14), dp(context, 14), dp(context, 14))
            minimumWidth = dp(context, 44)
            minimumHeight = dp(context, 44)
            setOnClickListener { action() }
        }
}
