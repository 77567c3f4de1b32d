package com.dradadex.ai

import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** The "A role's voice" job; its bodies come with that issue. */
private const val JOB = "A role's voice"

internal fun MainActivity.Companion.onResourceVoiceChosen(
    dialog: DradaDexDialog,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    fourthRef: Ref.ObjectRef<*>,
    fifthRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    sixthRef: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    seventhRef: Ref.ObjectRef<*>,
    firstFlag: Ref.BooleanRef,
    eighthRef: Ref.ObjectRef<*>,
    secondFlag: Ref.BooleanRef,
    thirdFlag: Ref.BooleanRef,
    settings: ResourceSpeechSettings,
    selection: ResourceVoiceSelection,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.lambda724Body(
    ref0: Ref.ObjectRef<*>,
    ref1: Ref.ObjectRef<*>,
    checkBox: CheckBox,
    textView0: TextView,
    activity: MainActivity,
    ref2: Ref.ObjectRef<*>,
    layout0: LinearLayout,
    map: Map<*, *>,
    flag: Ref.BooleanRef,
    layout1: LinearLayout,
    textView1: TextView,
    list: List<*>,
    spinner: DradaDexSpinner,
    ref3: Ref.ObjectRef<*>,
    ref4: Ref.ObjectRef<*>,
    ref5: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    frame: FrameLayout,
    edit0: EditText,
    ref6: Ref.ObjectRef<*>,
    edit1: EditText,
    text: String,
    p1: ResourceSpeechSettings,
    p2: ResourceVoiceSelection,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.renderSpeechSelector(
    search: EditText,
    allowsCustom: Boolean,
    options: List<Pair<String, String>>,
    selected: String,
    list: LinearLayout,
    custom: TextView,
    activity: MainActivity,
    dialog: DradaDexDialog,
    onSelect: (String) -> Unit,
): Unit = throw NotImplementedError(JOB)
