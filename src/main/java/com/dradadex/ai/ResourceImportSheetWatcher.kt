/*
 * Refreshes the global resource import sheet as the user types. The trimmed text goes into the
 * shared queryText holder, and MainActivity.renderGlobalResourceCandidates then redraws the
 * candidates for the given movie. The candidates, page and importing-id holders are shared with
 * the caller and passed through as they are, so the render sees the state the rest of the sheet
 * uses.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import com.dradadex.ai.MainActivity.LibraryResource
import kotlin.jvm.internal.Ref

class ResourceImportSheetWatcher(
    private val queryText: Ref.ObjectRef<String>,
    private val listHost: LinearLayout,
    private val status: TextView,
    private val activity: MainActivity,
    private val candidates: Ref.ObjectRef<List<LibraryResource>>,
    private val importPage: Ref.IntRef,
    private val importingId: Ref.ObjectRef<String>,
    private val movie: MovieProject,
    private val dialog: DradaDexDialog,
    private val onImported: () -> Unit,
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
        // This is set before the render call, which is given the same holder. A null sequence
        // becomes an empty query, and surrounding spaces are dropped.
        queryText.element = s?.toString().orEmpty().trim()
        MainActivity.renderGlobalResourceCandidates(
            listHost,
            status,
            activity,
            candidates,
            importPage,
            queryText,
            importingId,
            movie,
            dialog,
            onImported,
        )
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
