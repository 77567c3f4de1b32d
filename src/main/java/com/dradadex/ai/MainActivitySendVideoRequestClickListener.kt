package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivitySendVideoRequestClickListener(
    val textView0: TextView,
    val flag0: Ref.BooleanRef,
    val ref0: Ref.ObjectRef<*>,
    val project: MovieProject,
    val ref1: Ref.ObjectRef<*>,
    val edit: EditText,
    val activity: MainActivity,
    val progress: ProgressBar,
    val textView1: TextView,
    val ref2: Ref.ObjectRef<*>,
    val flag1: Ref.BooleanRef,
    val ref3: Ref.ObjectRef<*>,
    val ref4: Ref.ObjectRef<*>
) : View.OnClickListener {
        /**
         * Every click reuses the same captured objects, so state set through flag0, flag1 or the
         * Refs on one click carries into the next.
         */
        override fun onClick(v: View) = MainActivity.sendVideoRequest(textView0, flag0, ref0, project, ref1, edit, activity, progress, textView1, ref2, flag1, ref3, ref4, v)
    }
