package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** The "Scene and set generation" job; its bodies come with that issue. */
private const val JOB = "Scene and set generation"

internal fun MainActivity.Companion.onGenerateScene3Click(
    activity: MainActivity,
    firstRef: Ref.ObjectRef<*>,
    checkBox: CheckBox,
    flagRef: Ref.BooleanRef,
    json: JSONObject,
    progressBar: ProgressBar,
    firstTextView: TextView,
    secondTextView: TextView,
    dialog: DradaDexDialog,
    secondRef: Ref.ObjectRef<*>,
    view: View?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onGenerateScene4Click(
    activity: MainActivity,
    project: MovieProject,
    json: JSONObject,
    flagRef: Ref.BooleanRef,
    progressBar: ProgressBar,
    firstTextView: TextView,
    secondTextView: TextView,
    checkBox: CheckBox,
    dialog: DradaDexDialog,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    view: View?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.enrichSetAction(
    flagRef: Ref.BooleanRef,
    activity: MainActivity,
    json: JSONObject,
    progressBar: ProgressBar,
    firstTextView: TextView,
    secondTextView: TextView,
    checkBox: CheckBox,
    dialog: DradaDexDialog,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onSceneSelectionDone(
    items: Set<*>,
    text: String,
    firstDialog: DradaDexDialog,
    firstRef: Ref.ObjectRef<*>,
    flagRef: Ref.BooleanRef,
    json: JSONObject,
    activity: MainActivity,
    progressBar: ProgressBar,
    firstTextView: TextView,
    secondTextView: TextView,
    checkBox: CheckBox,
    secondDialog: DradaDexDialog,
    secondRef: Ref.ObjectRef<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onScoutLocationClick(
    flagRef: Ref.BooleanRef,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    dialog: DradaDexDialog,
    view: View?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$R7gU0AD4krrFiC0spRYLQdPpqkY`(
    f0: MainActivity,
    f1: MainActivity.LibraryResource,
    f2: Ref.BooleanRef,
    f3: JSONObject,
    f4: ProgressBar,
    f5: TextView,
    f6: TextView,
    f7: CheckBox,
    f8: DradaDexDialog,
    f9: Ref.ObjectRef<*>,
    f10: Ref.ObjectRef<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$cauL8_8JvyBa90c5bMMstTNQZ9Q`(
    f0: MainActivity.LibraryResource,
    f1: Ref.ObjectRef<*>,
    f2: Ref.BooleanRef,
    f3: JSONObject,
    f4: MainActivity,
    f5: ProgressBar,
    f6: TextView,
    f7: TextView,
    f8: CheckBox,
    f9: DradaDexDialog,
    f10: Ref.ObjectRef<*>,
    view: View,
): Unit = throw NotImplementedError(JOB)
