package com.dradadex.ai

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * flag is a plain Boolean fixed at construction, so later changes by the creator never reach it;
 * closed is a shared cell.
 */
class MainActivitySubmitAiImageAction(
    val activity: MainActivity,
    val flag: Boolean,
    val json: JSONObject,
    val action: String,
    val task: Ref.ObjectRef<*>,
    val draft: Ref.ObjectRef<*>,
    val closed: Ref.BooleanRef,
    val layout: LinearLayout,
    val error: TextView,
    val list: List<*>,
    val spinner: DradaDexSpinner,
    val apply: Ref.ObjectRef<*>,
    val status: TextView,
    val resource: MainActivity.LibraryResource,
    val frame: FrameLayout,
    val edit0: EditText,
    val imageUrl: Ref.ObjectRef<*>,
    val edit1: EditText,
    val progressText: String
) : () -> Any? {
        /**
         * Nineteen positional arguments, many sharing a type, so an order slip compiles yet passes
         * the wrong view or Ref.
         */
        override fun invoke(): Any? = MainActivity.submitAiImage(activity, flag, json, action, task, draft, closed, layout, error, list, spinner, apply, status, resource, frame, edit0, imageUrl, edit1, progressText)
    }
