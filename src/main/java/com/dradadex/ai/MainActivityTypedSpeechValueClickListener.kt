/*
 * Click listener for the typed-value row of a speech selector. It keeps the state that
 * renderSpeechSelector gave it. On click, it hands that state and the clicked view to
 * pickTypedSpeechValue, which stores the value in the selection cell, marks the row and calls
 * onPick.
 */
package com.dradadex.ai

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityTypedSpeechValueClickListener(
    selection: Ref.ObjectRef<*>,
    typed: String,
    customRow: TextView,
    onPick: Function1<*, *>,
    options: List<*>,
    index: Int,
    activity: MainActivity
) : View.OnClickListener {
    @JvmField val selection: Ref.ObjectRef<*>
    @JvmField val typed: String
    @JvmField val customRow: TextView
    @JvmField val onPick: Function1<*, *>
    @JvmField val options: List<*>
    /**
     * renderSpeechSelector passes -1, so options.getOrNull(index) is null and the typed text
     * becomes the picked value.
     */
    @JvmField val index: Int
    @JvmField val activity: MainActivity

    init {
        this.selection = selection
        this.typed = typed
        this.customRow = customRow
        this.onPick = onPick
        this.options = options
        this.index = index
        this.activity = activity
    }

    override fun onClick(view: View) {
        MainActivity.pickTypedSpeechValue(this.selection, this.typed, this.customRow, this.onPick, this.options, this.index, this.activity, view)
    }
}
