/*
 * Builds a dropdown spinner whose popup is a rounded, stroked box in the theme's surface and line
 * colors, with an equal 6 dp inset on every side.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.widget.Spinner

class DradaDexSpinner(context: Context) : Spinner(context, null, 0, R.style.DradaDexSpinnerSurface, MODE_DROPDOWN) {
    init {
        val density = resources.displayMetrics.density
        val gutter = (6 * density).toInt()
        val popup = object : GradientDrawable() {
            // Reporting fixed padding insets the popup list 6 dp from each edge; at density 2 that
            // is 12 px.
            override fun getPadding(padding: Rect): Boolean {
                padding.set(gutter, gutter, gutter, gutter)
                return true
            }
        }
        popup.setColor(Theme.surface)
        popup.cornerRadius = 8 * density
        // toInt can round a low density down to 0, so the border is kept at least 1 px wide.
        popup.setStroke(density.toInt().coerceAtLeast(1), Theme.line)
        setPopupBackgroundDrawable(popup)
    }
}
