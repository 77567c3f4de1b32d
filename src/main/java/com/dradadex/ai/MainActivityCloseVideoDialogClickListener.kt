/*
 * Turns a dialog button press into one call of closeVideoDialog, with thirteen values fixed when
 * the listener is built, then the dialog and the pressed button. jobId, closed, state, dialog,
 * counter and error are Ref boxes, so the call sees whatever other code has stored in them by the
 * time of the click.
 */
package com.dradadex.ai

import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityCloseVideoDialogClickListener(
    jobId: Ref.ObjectRef<*>,
    segmentTitle: String,
    closed: Ref.BooleanRef,
    state: Ref.ObjectRef<*>,
    dialog: Ref.ObjectRef<*>,
    progress: ProgressBar,
    label: TextView,
    activity: MainActivity,
    counter: Ref.IntRef,
    frame: FrameLayout,
    error: Ref.ObjectRef<*>,
    status: TextView,
    project: MovieProject
) : DialogInterface.OnClickListener {
    @JvmField val jobId: Ref.ObjectRef<*>
    @JvmField val segmentTitle: String
    @JvmField val closed: Ref.BooleanRef
    @JvmField val state: Ref.ObjectRef<*>
    @JvmField val dialog: Ref.ObjectRef<*>
    @JvmField val progress: ProgressBar
    @JvmField val label: TextView
    @JvmField val activity: MainActivity
    /**
     * counter is an IntRef box, so any value written to it persists across clicks and is seen by
     * all code holding the same box.
     */
    @JvmField val counter: Ref.IntRef
    @JvmField val frame: FrameLayout
    @JvmField val error: Ref.ObjectRef<*>
    @JvmField val status: TextView
    @JvmField val project: MovieProject

    init {
        this.jobId = jobId
        this.segmentTitle = segmentTitle
        this.closed = closed
        this.state = state
        this.dialog = dialog
        this.progress = progress
        this.label = label
        this.activity = activity
        this.counter = counter
        this.frame = frame
        this.error = error
        this.status = status
        this.project = project
    }

    /**
     * dialogInterface is declared non-null, so Kotlin rejects a null passed from Java at entry.
     * which arrives unchanged, for example DialogInterface.BUTTON_POSITIVE (-1) for the positive
     * button.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        MainActivity.closeVideoDialog(this.jobId, this.segmentTitle, this.closed, this.state, this.dialog, this.progress, this.label, this.activity, this.counter, this.frame, this.error, this.status, this.project, dialogInterface, which)
    }
}
