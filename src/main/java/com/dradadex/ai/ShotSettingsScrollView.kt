/*
 * Measures against the window's visible display frame, so the height cap follows the currently
 * visible window area.
 */
package com.dradadex.ai

import android.graphics.Rect
import android.view.View.MeasureSpec
import android.widget.ScrollView

/** Caps the shot settings editor at 55% of available window height. */
class ShotSettingsScrollView(private val activity: MainActivity) : ScrollView(activity) {
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        val visible = Rect().also { activity.window.decorView.getWindowVisibleDisplayFrame(it) }
        // An empty frame (height 0) falls back to the full display height.
        val availableHeight = visible.height().takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
        // Example: a 1000 px frame gives a 550 px cap. The 72 dp floor keeps the editor from
        // collapsing on very short frames.
        val maxHeight = (availableHeight * 0.55f).toInt().coerceAtLeast(activity.dp(72))
        val capped =
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                maxHeight
            } else {
                minOf(maxHeight, MeasureSpec.getSize(heightMeasureSpec))
            }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(capped, MeasureSpec.AT_MOST))
    }
}
