package com.dradadex.ai

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/* The small views the screens (MainActivity<Screen>.kt) share. */

internal fun Context.t(source: String) = AppI18n.t(this, source)

internal fun MainActivity.str(id: Int) = AppI18n.t(this, getString(id))

/** A TextView of user content, which is shown as written. */
internal fun Context.text(value: String, size: Float, color: Int) = TextView(this).apply {
    text = value
    textSize = size
    setTextColor(color)
}

/** SupportUi.label on this activity: the value is localized. */
internal fun MainActivity.label(value: String, size: Float = 15f, color: Int = Theme.text) = SupportUi.label(this, value, size, color)

internal fun TextView.say(value: String, color: Int) {
    text = value
    setTextColor(color)
}

internal fun MainActivity.heading(value: String) = text(value, 18f, Theme.text).apply { typeface = Typeface.DEFAULT_BOLD; setPadding(0, 0, 0, dp(6)) }

/** A form's caption above its field or choices. */
internal fun MainActivity.caption(source: String) = text(t(source), 13f, Theme.text2).apply { setPadding(0, dp(14), 0, dp(6)) }

internal fun MainActivity.input(hint: String, value: String, lines: Int = 1) = EditText(this).apply {
    this.hint = t(hint)
    setText(value)
    if (lines == 1) isSingleLine = true else { minLines = lines; maxLines = lines + 6; gravity = Gravity.TOP }
    setTextColor(Theme.text)
    setHintTextColor(Theme.text3)
}

internal fun MainActivity.button(source: String, filled: Boolean = true) = text(t(source), 15f, if (filled) Theme.onAction else Theme.text).apply {
    gravity = Gravity.CENTER
    setPadding(dp(16), dp(10), dp(16), dp(10))
    background = SupportUi.shape(this@button, if (filled) Theme.actionFill else Theme.surface2, 20)
}

/** A form's full-width button: its title as written on fill. */
internal fun MainActivity.button(title: String, fill: Int, color: Int) = text(title, 15f, color).apply {
    gravity = Gravity.CENTER
    setPadding(0, dp(12), 0, dp(12))
    background = SupportUi.shape(this@button, fill, 22)
}

/** A dialog's rounded surface with the views one under another. */
internal fun MainActivity.panel(vararg views: View) = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    setPadding(dp(20), dp(20), dp(20), dp(20))
    background = SupportUi.shape(this@panel, Theme.surface, 16)
    views.forEach { addView(it, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(6) }) }
}
