package com.dradadex.ai

import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Twenty-two captured values are forwarded in this exact order, and many share a type, so
 * reordering compiles while mixing up views or Refs.
 */
class MainActivityVoiceChosenCallback(
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val checkBox: CheckBox,
    val textView0: TextView,
    val activity: MainActivity,
    val ref2: Ref.ObjectRef<*>,
    val layout0: LinearLayout,
    val map: Map<*, *>,
    val flag: Ref.BooleanRef,
    val layout1: LinearLayout,
    val textView1: TextView,
    val list: List<*>,
    val spinner: DradaDexSpinner,
    val ref3: Ref.ObjectRef<*>,
    val ref4: Ref.ObjectRef<*>,
    val ref5: Ref.ObjectRef<*>,
    val resource: MainActivity.LibraryResource,
    val frame: FrameLayout,
    val edit0: EditText,
    val ref6: Ref.ObjectRef<*>,
    val edit1: EditText,
    val text: String
) : (Any?, Any?) -> Any? {
        /**
         * p1 must be ResourceSpeechSettings and p2 ResourceVoiceSelection; anything else, null
         * included, fails the cast here.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? = MainActivity.showChosenVoice(ref0, ref1, checkBox, textView0, activity, ref2, layout0, map, flag, layout1, textView1, list, spinner, ref3, ref4, ref5, resource, frame, edit0, ref6, edit1, text, p1 as ResourceSpeechSettings, p2 as ResourceVoiceSelection)
    }
