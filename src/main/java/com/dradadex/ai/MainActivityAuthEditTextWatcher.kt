/*
 * Passes a text field's contents to a string callback after each edit, ignoring the before and
 * during hooks.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher

class MainActivityAuthEditTextWatcher(
    private val onChange: (String) -> Unit
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes an empty string, so the callback never gets null.
        onChange(s?.toString().orEmpty())
    }
}
