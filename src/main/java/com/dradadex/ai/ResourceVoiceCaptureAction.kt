/*
 * Builds a tappable voice-capture button in one of two forms: the primary form draws a ringed
 * circle whose red core shrinks into a rounded square while recording and gives way to a spinner
 * while processing, while the other form shows an icon beside a caption. Changes to recording,
 * processing, enabled or pressed state all lead into refreshAppearance, which rebuilds backgrounds
 * and opacity from the current flags.
 */
package com.dradadex.ai

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * In primary mode the caption is created but never attached to a layout; it only holds the text
 * returned by the text getter and read out through accessibility info.
 */
class ResourceVoiceCaptureAction(context: Context, image: Int, title: String, private val primary: Boolean = false, trailingAligned: Boolean = false) : FrameLayout(context) {
    private lateinit var circle: FrameLayout
    private lateinit var progress: ProgressBar
    private lateinit var core: View
    private lateinit var symbol: ImageView
    private lateinit var caption: TextView
    var recording = false
        set(value) { field = value; refreshAppearance() }
    var processing = false
        set(value) { field = value; refreshAppearance() }
    /**
     * The localized string becomes both the caption and contentDescription, so assigning text
     * replaces any description set earlier.
     */
    var text: String
        get() = caption.text.toString()
        set(value) { val localized = dradaDexLocalized(context, value); caption.text = localized; contentDescription = localized }
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // May be called from the superclass constructor before the child views exist.
        if (::caption.isInitialized && (if (primary) ::progress.isInitialized else ::symbol.isInitialized)) refreshAppearance()
    }
    private fun refreshAppearance() {
        if (primary) {
            // The stroke is 1.5dp cut down to whole pixels, with at least 1px: density 1 gives
            // 1px, density 2 gives 3px and density 0.75 gives 1px.
            circle.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0); setStroke(resources.displayMetrics.density.let { ((1.5f * it).toInt()).coerceAtLeast(1) }, Theme.text3) }
            // When idle, a 12dp radius on the 24dp core makes a round dot. When recording, 4dp
            // corners make a rounded square, and the scale below shrinks it to 18dp (18/24 =
            // 0.75).
            core.background = GradientDrawable().apply { setColor(Theme.red); setCornerRadius(dp(if (recording) 4 else 12).toFloat()) }
            core.scaleX = if (recording) 18f / 24f else 1f; core.scaleY = core.scaleX
            core.visibility = if (processing) View.INVISIBLE else View.VISIBLE
            progress.visibility = if (processing) View.VISIBLE else View.GONE
        } else {
            symbol.imageTintList = ColorStateList.valueOf(Theme.text2); caption.setTextColor(Theme.text2)
        }
        // A disabled button fades to 0.4 unless it is processing, so the spinner stays fully
        // opaque while busy disables it. Pressed gives 0.65.
        alpha = if (!isEnabled && !processing) .4f else if (isPressed) .65f else 1f
    }
    /**
     * The view is announced as a Button with the caption text, even in primary mode where the
     * caption is not on screen.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) { super.onInitializeAccessibilityNodeInfo(info); info.className = Button::class.java.name; info.text = caption.text }

    init {
        minimumHeight = dp(if (primary) 56 else 48); minimumWidth = dp(if (primary) 56 else 64); isClickable = true; isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        circle = FrameLayout(context)
        caption = TextView(context).apply {
            textSize = 14f; gravity = if (trailingAligned) Gravity.END else Gravity.START
            includeFontPadding = false; typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }
        if (primary) {
            circle.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            core = View(context); progress = ProgressBar(context, null, android.R.attr.progressBarStyleSmall).apply { indeterminateTintList = ColorStateList.valueOf(Theme.text2) }
            circle.addView(core, FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER)); circle.addView(progress, FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER))
            addView(circle, LayoutParams(dp(52), dp(52), Gravity.CENTER))
        } else {
            symbol = ImageView(context).apply { setImageResource(image) }
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL; importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS }
            row.addView(symbol, LinearLayout.LayoutParams(dp(18), dp(18)).apply { rightMargin = dp(8) })
            row.addView(caption, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); setPadding(0, dp(12), 0, dp(12))
            addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, if (trailingAligned) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.START or Gravity.CENTER_VERTICAL))
        }
        // This runs last so the caption exists before text assigns it, and the first
        // refreshAppearance finds every child already built.
        text = title; refreshAppearance()
    }
}
