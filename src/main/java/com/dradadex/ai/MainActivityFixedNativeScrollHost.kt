/*
 * Sets its scroll child's top margin from the header's measured height while measuring.
 */
package com.dradadex.ai

import android.widget.FrameLayout

// Keeps the scroll view below the header, at least 66dp from the top.
class MainActivityFixedNativeScrollHost(
    private val activity: MainActivity,
    private val scroll: MainActivity.FilmSmoothScrollView,
    private val header: FrameLayout
) : FrameLayout(activity) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first pass measures the header, so its height is known before the margin is chosen.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a header under 66dp still gives a 66dp margin, and an 80dp header gives 80dp.
        val targetTopMargin = maxOf(activity.dp(66), header.measuredHeight)
        val params = scroll.layoutParams as LayoutParams
        if (params.topMargin != targetTopMargin) {
            params.topMargin = targetTopMargin
            // Measures again only when the margin changed, so the scroll view is sized to the
            // space below the new margin.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
