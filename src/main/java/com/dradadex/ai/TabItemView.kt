package com.dradadex.ai

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

internal class TabItemView(context: Context, private val spec: TabSpec) : LinearLayout(context) {
    private val iconView = FilmTabIconView(context, spec.icon)
    private val label = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        minimumHeight = dp(52)
        isClickable = true
        isFocusable = true
        setPadding(0, dp(2), 0, dp(1))
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        foreground = context.getDrawable(outValue.resourceId)
        iconView.layoutParams = LayoutParams(dp(30), dp(30))

        label.text = AppI18n.t(context, spec.title)
        contentDescription = AppI18n.t(context, if (spec.title == "参照物") "参照物仓库" else spec.title)
        label.textSize = 10f
        label.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        label.gravity = Gravity.CENTER
        label.includeFontPadding = false
        label.maxLines = 1
        label.isSingleLine = true

        addView(iconView)
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, dp(14)).apply { topMargin = dp(2) })
        setSelectedState(false)
    }

    fun setSelectedState(selected: Boolean) {
        isSelected = selected
        iconView.selectedState = selected
        label.setTextColor(if (selected) Theme.gold else Theme.text3)
        label.typeface =
            if (selected) Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            else Typeface.create("sans-serif-medium", Typeface.NORMAL)
        background = null
        iconView.invalidate()
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
