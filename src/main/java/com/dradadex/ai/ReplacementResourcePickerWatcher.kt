/*
 * Drives the replacement resource picker's search. Each text change stores the trimmed query in a
 * shared holder, then redraws through MainActivity.renderReplacementPicker. The Ref holders are
 * the same objects the creating code passed in, so the loading flag, load error, candidates and
 * current page reach the render exactly as that code last set them.
 */
package com.dradadex.ai

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView
import com.dradadex.ai.MainActivity.LibraryResource
import com.dradadex.ai.MainActivity.ResourcePreviewDraft
import kotlin.jvm.internal.Ref

class ReplacementResourcePickerWatcher(
    private val queryText: Ref.ObjectRef<String>,
    private val status: TextView,
    private val loadingLibrary: Ref.BooleanRef,
    private val listHost: LinearLayout,
    private val activity: MainActivity,
    private val loadError: Ref.ObjectRef<String?>,
    private val candidates: Ref.ObjectRef<List<LibraryResource>>,
    private val replacementPage: Ref.IntRef,
    private val dialog: DradaDexDialog,
    private val onSelect: (ResourcePreviewDraft) -> Unit,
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
        // This is written before the render call, which receives this same holder. Trimming makes
        // "  cat " and "cat" the same search, and null becomes an empty query.
        queryText.element = s?.toString().orEmpty().trim()
        MainActivity.renderReplacementPicker(
            status,
            loadingLibrary,
            listHost,
            activity,
            loadError,
            candidates,
            replacementPage,
            queryText,
            dialog,
            onSelect,
        )
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
