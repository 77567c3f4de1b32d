package com.dradadex.ai

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView

class SupportUnreadBadge(context: Context) : TextView(context) {
    var onCountChanged: ((Int) -> Unit)? = null

    init {
        textSize = 11f
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        includeFontPadding = false
        setPadding(SupportUi.dp(context, 6), 0, SupportUi.dp(context, 6), 0)
        minWidth = SupportUi.dp(context, 20)
        minHeight = SupportUi.dp(context, 20)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        refreshTheme()
    }

    fun refreshTheme() {
        setTextColor(Color.WHITE)
        background = SupportUi.shape(context, if (Theme.isLight) 0xffbd3038.toInt() else 0xffc43a45.toInt(), 10)
    }

    fun update(count: Int) {
        text = if (count > 99) "99+" else count.toString()
        visibility = if (count == 0) GONE else VISIBLE
        onCountChanged?.invoke(count)
    }
}
