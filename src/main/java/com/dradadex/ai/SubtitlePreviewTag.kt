/*
 * Holds the title text and screen views of a subtitle preview.
 */
package com.dradadex.ai

import android.view.View
import android.widget.TextView

internal data class SubtitlePreviewTag(
    val title: TextView,
    val screen: View
)
