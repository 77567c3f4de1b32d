/*
 * Redraws the speech option selector on each change to the search field by handing every captured
 * value to MainActivity.renderSpeechSelector. The watcher keeps no state of its own. It forwards
 * the options, the current selection, the custom-input flag, the dialog and the selection callback
 * unchanged on every call.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.Pair

class SpeechSelectorSearchWatcher(
    private val search: EditText,
    private val allowsCustom: Boolean,
    private val options: List<Pair<String, String>>,
    private val selected: String,
    private val list: LinearLayout,
    private val custom: TextView,
    private val activity: MainActivity,
    private val dialog: DradaDexDialog,
    private val onSelect: (String) -> Unit,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        // The changed text s is not forwarded, and renderSpeechSelector receives the search
        // EditText itself.
        MainActivity.renderSpeechSelector(
            search,
            allowsCustom,
            options,
            selected,
            list,
            custom,
            activity,
            dialog,
            onSelect,
        )
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
