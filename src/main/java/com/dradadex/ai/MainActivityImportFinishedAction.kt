package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityImportFinishedAction(private val receipt: ScriptConversionReceipt, private val running: Ref.BooleanRef, private val statusView: TextView, private val activity: MainActivity, private val startButton: TextView, private val detail: TextView, private val layout: LinearLayout, private val mode: MainActivity.NovelConvertMode, private val form: Ref.ObjectRef<*>, private val project: MovieProject, private val pageHost: FrameLayout, private val jobId: Ref.ObjectRef<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // The result of onImportFinished is returned as is. running, form and jobId are shared
        // boxes, so changes from one call carry into the next.
        return MainActivity.onImportFinished(this.receipt, this.running, this.statusView, this.activity, this.startButton, this.detail, this.layout, this.mode, this.form, this.project, this.pageHost, this.jobId);
    }
}
