package com.dradadex.ai

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * flag is a plain Boolean fixed at construction, so later changes by the creator never reach it;
 * flag1 is a shared cell.
 */
class MainActivitySubmitAiImageAction(
    val activity: MainActivity,
    val flag: Boolean,
    val json: JSONObject,
    val text0: String,
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val flag1: Ref.BooleanRef,
    val layout: LinearLayout,
    val textView0: TextView,
    val list: List<*>,
    val spinner: DradaDexSpinner,
    val ref2: Ref.ObjectRef<*>,
    val textView1: TextView,
    val resource: MainActivity.LibraryResource,
    val frame: FrameLayout,
    val edit0: EditText,
    val ref3: Ref.ObjectRef<*>,
    val edit1: EditText,
    val text1: String
) : () -> Any? {
        /**
         * Nineteen positional arguments, many sharing a type, so an order slip compiles yet passes
         * the wrong view or Ref.
         */
        override fun invoke(): Any? = MainActivity.submitAiImage(activity, flag, json, text0, ref0, ref1, flag1, layout, textView0, list, spinner, ref2, textView1, resource, frame, edit0, ref3, edit1, text1)
    }
