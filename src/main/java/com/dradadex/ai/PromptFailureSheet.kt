/*
 * Caps the parent's height offer before the normal ScrollView measurement runs.
 */
package com.dradadex.ai

import android.view.View.MeasureSpec
import android.widget.ScrollView

/** ScrollView that caps the prompt-failure sheet at 80% of the screen height. */
class PromptFailureSheet(activity: MainActivity) : ScrollView(activity) {
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        // Example: on a 2000 px display the limit is 1600 px. A parent offering 1200 px keeps
        // 1200, and a parent offering 2400 px is cut to 1600.
        val heightLimit = (resources.displayMetrics.heightPixels * 0.8f).toInt()
        // AT_MOST lets content shorter than the cap shrink the sheet instead of forcing the full
        // height.
        val cappedHeight =
            MeasureSpec.makeMeasureSpec(
                minOf(heightLimit, MeasureSpec.getSize(heightMeasureSpec)),
                MeasureSpec.AT_MOST,
            )
        super.onMeasure(widthMeasureSpec, cappedHeight)
    }
}
