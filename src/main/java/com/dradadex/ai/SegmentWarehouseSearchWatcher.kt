/*
 * Re-filters the segment reference checklist whenever the search field changes. It calls
 * MainActivity.filterSegmentReferences with the available resources, the selected ids and the
 * search field.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import com.dradadex.ai.MainActivity.LibraryResource

class SegmentWarehouseSearchWatcher(
    private val checks: LinearLayout,
    private val available: List<LibraryResource>,
    private val search: EditText,
    private val activity: MainActivity,
    private val selected: Set<String>,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) = Unit

    /**
     * s is not passed on, and the filter is given the search EditText instead.
     */
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) = MainActivity.filterSegmentReferences(checks, available, search, activity, selected)

    override fun afterTextChanged(s: Editable?) = Unit
}
