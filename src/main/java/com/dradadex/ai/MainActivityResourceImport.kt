package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** The "Import library resources into a project, and replace one" job; its bodies come with that issue. */
private const val JOB = "Import library resources into a project, and replace one"

internal fun MainActivity.Companion.renderGlobalResourceCandidates(
    listHost: LinearLayout,
    status: TextView,
    activity: MainActivity,
    candidates: Ref.ObjectRef<List<MainActivity.LibraryResource>>,
    importPage: Ref.IntRef,
    queryText: Ref.ObjectRef<String>,
    importingId: Ref.ObjectRef<String>,
    movie: MovieProject,
    dialog: DradaDexDialog,
    onImported: () -> Unit,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourceCandidatePick(
    candidate: MainActivity.ResourceCandidate,
    firstRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    project: MovieProject,
    emptyLabel: TextView,
    flag: Ref.BooleanRef,
    container: LinearLayout,
    secondRef: Ref.ObjectRef<*>,
    emptyMessageOverride: String,
    callback: kotlin.jvm.functions.Function0<*>,
    thirdRef: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda497(
    layout: LinearLayout,
    textView: TextView,
    flagRef: Ref.BooleanRef,
    list: List<*>,
    activity: MainActivity,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    project: MovieProject,
    callback: Function0<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onProjectJsonResult(
    items: List<*>,
    firstRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    project: MovieProject,
    layout: LinearLayout,
    label: TextView,
    counter: Ref.IntRef,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    onDone: kotlin.jvm.functions.Function0<*>,
    response: JSONObject,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.renderReplacementPicker(
    status: TextView,
    loadingLibrary: Ref.BooleanRef,
    listHost: LinearLayout,
    activity: MainActivity,
    loadError: Ref.ObjectRef<String?>,
    candidates: Ref.ObjectRef<List<MainActivity.LibraryResource>>,
    replacementPage: Ref.IntRef,
    queryText: Ref.ObjectRef<String>,
    dialog: DradaDexDialog,
    onSelect: (MainActivity.ResourcePreviewDraft) -> Unit,
): Unit = throw NotImplementedError(JOB)
