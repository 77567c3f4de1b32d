/*
 * Reports AI progress and completion on the cover overlay by passing the captured views and shared
 * state holders to MainActivity.setCoverAiState. update marks the cover job as running and splits
 * the message into a title and a detail. finish acts only on an error, and then clears the running
 * state.
 */
package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import kotlin.text.substringAfter
import kotlin.text.substringBefore

class CoverAiFeedbackSurface(
    private val coverAiRunning: Ref.BooleanRef,
    private val coverGenerateButton: Ref.ObjectRef<TextView?>,
    private val coverOverlayTitle: TextView,
    private val activity: MainActivity,
    private val coverOverlayDetail: TextView,
    private val coverOverlay: LinearLayout,
) : AiFeedbackSurface {
    override fun update(message: String) {
        // The message is split at its first newline, so "Rendering\nstep 2" gives the title
        // "Rendering" and the detail "step 2". A message with no newline becomes the whole title,
        // with the fixed fallback detail.
        MainActivity.setCoverAiState(
            coverAiRunning,
            coverGenerateButton,
            coverOverlayTitle,
            activity,
            coverOverlayDetail,
            coverOverlay,
            running = true,
            title = message.substringBefore('\n'),
            detail = message.substringAfter('\n', "等待生成结果"),
        )
    }

    override fun finish(error: String?) {
        // A null error changes nothing here, and the running state stays as update last set it.
        if (error != null) {
            MainActivity.setCoverAiState(
                coverAiRunning,
                coverGenerateButton,
                coverOverlayTitle,
                activity,
                coverOverlayDetail,
                coverOverlay,
                running = false,
            )
        }
    }
}
