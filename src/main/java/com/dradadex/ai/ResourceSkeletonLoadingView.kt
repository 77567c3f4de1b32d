/*
 * Stacks a title line above a ResourceSkeletonCanvas and exposes the pair to accessibility as a
 * single polite live region. The title and subtitle each pass through AppI18n.t. The title is
 * shown with a trailing ellipsis, while the subtitle appears only in the spoken description. The
 * grid flag is passed unchanged to the canvas.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

internal class ResourceSkeletonLoadingView(
    context: Context,
    title: String,
    subtitle: String,
    grid: Boolean,
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val vertical = (8 * resources.displayMetrics.density).toInt()
        setPadding(0, vertical, 0, vertical)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        accessibilityLiveRegion = ACCESSIBILITY_LIVE_REGION_POLITE
        contentDescription = "${AppI18n.t(context, title)}, ${AppI18n.t(context, subtitle)}"
        addView(
            TextView(context).apply {
                text = "${AppI18n.t(context, title)}..."
                textSize = 14f
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setTextColor(Theme.text2)
                // Hidden from accessibility so the title is not announced twice alongside the
                // container's description.
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT),
        )
        addView(
            ResourceSkeletonCanvas(context, grid),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = (16 * resources.displayMetrics.density).toInt()
            },
        )
    }
}
