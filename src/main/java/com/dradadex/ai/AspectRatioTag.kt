/*
 * Bundles a title and a subtitle text view with a preview view.
 */
package com.dradadex.ai

import android.view.View
import android.widget.TextView

data class AspectRatioTag(
    val title: TextView,
    val subtitle: TextView,
    val preview: View
)
