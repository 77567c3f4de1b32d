package com.dradadex.ai

import android.view.View
import android.widget.FrameLayout

/**
 * Runnable that forwards the dialog, the options, the view listing them, its scroller and the
 * activity to MainActivity, in that order, each time it runs.
 */
class MainActivityScrollToSelectedSpeechOptionAction(
    dialog: DradaDexDialog,
    options: List<*>,
    optionList: View,
    scroller: FrameLayout,
    activity: MainActivity
) : Runnable {
    @JvmField val dialog: DradaDexDialog
    @JvmField val options: List<*>
    @JvmField val optionList: View
    @JvmField val scroller: FrameLayout
    @JvmField val activity: MainActivity

    init {
        this.dialog = dialog
        this.options = options
        this.optionList = optionList
        this.scroller = scroller
        this.activity = activity
    }

    override fun run() {
        MainActivity.scrollToSelectedSpeechOption(this.dialog, this.options, this.optionList, this.scroller, this.activity)
    }
}
