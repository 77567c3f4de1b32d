package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivitySendVideoRequestClickListener(
    val label: TextView,
    val closed: Ref.BooleanRef,
    val jobId: Ref.ObjectRef<*>,
    val project: MovieProject,
    val state: Ref.ObjectRef<*>,
    val edit: EditText,
    val activity: MainActivity,
    val progress: ProgressBar,
    val status: TextView,
    val dialog: Ref.ObjectRef<*>,
    val sending: Ref.BooleanRef,
    val error: Ref.ObjectRef<*>,
    val requestCell: Ref.ObjectRef<*>
) : View.OnClickListener {
        /**
         * Every click reuses the same captured objects, so state set through closed, sending or the
         * Refs on one click carries into the next.
         */
        override fun onClick(v: View) = MainActivity.sendVideoRequest(label, closed, jobId, project, state, edit, activity, progress, status, dialog, sending, error, requestCell, v)
    }
