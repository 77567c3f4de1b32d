/*
 * Redraws the language list on every keystroke by passing the current search text to
 * MainActivity.renderLanguages, along with the list container and thisApply.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout

class LanguageSearchWatcher(
    private val list: LinearLayout,
    private val activity: MainActivity,
    private val thisApply: LinearLayout,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {}

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        // A null sequence is treated as an empty query, which is passed on as "".
        MainActivity.renderLanguages(list, activity, thisApply, s?.toString().orEmpty())
    }

    override fun afterTextChanged(s: Editable?) {}
}
