package com.dradadex.ai

import android.app.Dialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** The "Resources tab: the library and the resource editor" job; its bodies come with that issue. */
private const val JOB = "Resources tab: the library and the resource editor"

/** The Resources tab: the account's library resources. */
internal fun MainActivity.showResourcesTab(page: LinearLayout) = Unit

internal fun MainActivity.Companion.resourceDialogLoad(
    firstRef: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    firstFlag: Ref.BooleanRef,
    secondFlag: Ref.BooleanRef,
    fourthRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    dialog: DradaDexDialog,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    seventhRef: Ref.ObjectRef<*>,
    eighthRef: Ref.ObjectRef<*>,
    thirdFlag: Ref.BooleanRef,
    ninthRef: Ref.ObjectRef<*>,
    callback: kotlin.jvm.functions.Function0<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourceDialogClick(
    firstFlag: Ref.BooleanRef,
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    thirdRef: Ref.ObjectRef<*>,
    fourthRef: Ref.ObjectRef<*>,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    seventhRef: Ref.ObjectRef<*>,
    secondFlag: Ref.BooleanRef,
    eighthRef: Ref.ObjectRef<*>,
    thirdFlag: Ref.BooleanRef,
    view: View,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourceDialogConfirm(
    firstFlag: Ref.BooleanRef,
    secondFlag: Ref.BooleanRef,
    promptText: ResourcePromptEditText,
    activity: MainActivity,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    thirdRef: Ref.ObjectRef<*>,
    fourthRef: Ref.ObjectRef<*>,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    seventhRef: Ref.ObjectRef<*>,
    thirdFlag: Ref.BooleanRef,
    eighthRef: Ref.ObjectRef<*>,
    fourthFlag: Ref.BooleanRef,
    frame: FrameLayout,
    fifthFlag: Ref.BooleanRef,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourceDialogCancel(
    firstFlag: Ref.BooleanRef,
    firstRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    initial: Map<*, *>,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    fourthRef: Ref.ObjectRef<*>,
    frame: FrameLayout,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    seventhRef: Ref.ObjectRef<*>,
    eighthRef: Ref.ObjectRef<*>,
    ninthRef: Ref.ObjectRef<*>,
    secondFlag: Ref.BooleanRef,
    tenthRef: Ref.ObjectRef<*>,
    thirdFlag: Ref.BooleanRef,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourcePreviewDraftApply(
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    firstField: EditText,
    items: List<*>,
    spinner: DradaDexSpinner,
    statusView: TextView,
    resource: MainActivity.LibraryResource,
    activity: MainActivity,
    thirdRef: Ref.ObjectRef<*>,
    frame: FrameLayout,
    secondField: EditText,
    fourthRef: Ref.ObjectRef<*>,
    thirdField: EditText,
    text: String,
    draft: MainActivity.ResourcePreviewDraft?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourceEditorTouch(
    startX: Ref.FloatRef,
    startY: Ref.FloatRef,
    previewContainer: LinearLayout,
    previewFrame: FrameLayout,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    editText: EditText,
    activity: MainActivity,
    view: View,
    event: MotionEvent,
): Boolean = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.resourceEditorFocusChange(
    firstRef: Ref.ObjectRef<*>,
    frame: FrameLayout,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    editText: EditText,
    startPosition: Ref.FloatRef,
    activity: MainActivity,
    view: View,
    hasFocus: Boolean,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda536Body(
    activity: MainActivity,
    flag: Boolean,
    json: JSONObject,
    text0: String,
    ref0: Ref.ObjectRef<*>,
    ref1: Ref.ObjectRef<*>,
    flag1: Ref.BooleanRef,
    layout: LinearLayout,
    textView0: TextView,
    list: List<*>,
    spinner: DradaDexSpinner,
    ref2: Ref.ObjectRef<*>,
    textView1: TextView,
    resource: MainActivity.LibraryResource,
    frame: FrameLayout,
    edit0: EditText,
    ref3: Ref.ObjectRef<*>,
    edit1: EditText,
    text1: String,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda405(
    firstTextView: TextView,
    activity: MainActivity,
    firstRef: Ref.ObjectRef<*>,
    list: List<*>,
    spinner: DradaDexSpinner,
    firstString: String,
    firstEditText: EditText,
    resource: MainActivity.LibraryResource,
    secondString: String,
    secondRef: Ref.ObjectRef<*>,
    thirdString: String,
    checkBox: CheckBox,
    flag: Boolean,
    thirdRef: Ref.ObjectRef<*>,
    fourthRef: Ref.ObjectRef<*>,
    flagRef: Ref.BooleanRef,
    layout: LinearLayout,
    secondTextView: TextView,
    fifthRef: Ref.ObjectRef<*>,
    secondEditText: EditText,
    thirdEditText: EditText,
    sixthRef: Ref.ObjectRef<*>,
    frameLayout: FrameLayout,
    dialogInterface: DialogInterface?,
    which: Int,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.libraryResourceFormAction(
    firstRef: Ref.ObjectRef<*>,
    checkBox: CheckBox,
    secondRef: Ref.ObjectRef<*>,
    firstTextView: TextView,
    flagRef: Ref.BooleanRef,
    activity: MainActivity,
    thirdRef: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    fourthRef: Ref.ObjectRef<*>,
    firstInput: EditText,
    secondInput: EditText,
    fifthRef: Ref.ObjectRef<*>,
    items: List<*>,
    spinner: DradaDexSpinner,
    text: String,
    sixthRef: Ref.ObjectRef<*>,
    firstLayout: LinearLayout,
    map: Map<*, *>,
    secondLayout: LinearLayout,
    secondTextView: TextView,
    seventhRef: Ref.ObjectRef<*>,
    frame: FrameLayout,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.libraryResourceDialogAction(
    flagRef: Ref.BooleanRef,
    items: List<*>,
    spinner: DradaDexSpinner,
    firstInput: EditText,
    secondInput: EditText,
    activity: MainActivity,
    thirdInput: EditText,
    firstTextView: TextView,
    resource: MainActivity.LibraryResource,
    firstCheckBox: CheckBox,
    secondCheckBox: CheckBox,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    fourthInput: EditText,
    fifthInput: EditText,
    thirdRef: Ref.ObjectRef<*>,
    fourthRef: Ref.ObjectRef<*>,
    text: String,
    fifthRef: Ref.ObjectRef<*>,
    json: JSONObject,
    layout: LinearLayout,
    secondTextView: TextView,
    sixthRef: Ref.ObjectRef<*>,
    dialog: Dialog,
    callback: Function0<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onLibraryResourceResponse(
    flagRef: Ref.BooleanRef,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    text: String,
    textView: TextView,
    layout: LinearLayout,
    intRef: Ref.IntRef,
    thirdRef: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    callback: Function1<*, *>,
    json: JSONObject?,
): Unit = throw NotImplementedError(JOB)
