package com.dradadex.ai

import android.view.View
import android.widget.FrameLayout

/**
 * Runnable that forwards the dialog, list, view, frame and activity to MainActivity, in that
 * order, each time it runs.
 */
class MainActivityScrollToSelectedSpeechOptionAction(
    dradaDexDialog: DradaDexDialog,
    list: List<*>,
    view: View,
    frameLayout: FrameLayout,
    mainActivity: MainActivity
) : Runnable {
    @JvmField val `f$0`: DradaDexDialog
    @JvmField val `f$1`: List<*>
    @JvmField val `f$2`: View
    @JvmField val `f$3`: FrameLayout
    @JvmField val `f$4`: MainActivity

    init {
        this.`f$0` = dradaDexDialog
        this.`f$1` = list
        this.`f$2` = view
        this.`f$3` = frameLayout
        this.`f$4` = mainActivity
    }

    override fun run() {
        MainActivity.scrollToSelectedSpeechOption(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`)
    }
}
