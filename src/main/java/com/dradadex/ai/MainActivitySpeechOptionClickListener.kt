package com.dradadex.ai

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivitySpeechOptionClickListener(
    val selection: Ref.ObjectRef<*>,
    val text: String,
    val row: TextView,
    val function: (Any?) -> Any?,
    val list: List<*>,
    val index: Int,
    val activity: MainActivity
) : View.OnClickListener {
        /**
         * The clicked view v goes last, after all captured fields.
         */
        override fun onClick(v: View) = MainActivity.pickSpeechOption(selection, text, row, function, list, index, activity, v)
    }
