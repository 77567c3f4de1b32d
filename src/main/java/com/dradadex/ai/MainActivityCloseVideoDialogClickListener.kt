package com.dradadex.ai

import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Dialog button listener with thirteen captures. The IntRef and BooleanRef are shared cells:
 * changes made inside the handler persist across clicks on the same instance and are visible to
 * the creator.
 */
class MainActivityCloseVideoDialogClickListener(
    objectRef: Ref.ObjectRef<*>,
    str: String,
    booleanRef: Ref.BooleanRef,
    objectRef2: Ref.ObjectRef<*>,
    objectRef3: Ref.ObjectRef<*>,
    progressBar: ProgressBar,
    textView: TextView,
    mainActivity: MainActivity,
    intRef: Ref.IntRef,
    frameLayout: FrameLayout,
    objectRef4: Ref.ObjectRef<*>,
    textView2: TextView,
    movieProject: MovieProject
) : DialogInterface.OnClickListener {
    @JvmField val `f$0`: Ref.ObjectRef<*>
    @JvmField val `f$1`: String
    @JvmField val `f$2`: Ref.BooleanRef
    @JvmField val `f$3`: Ref.ObjectRef<*>
    @JvmField val `f$4`: Ref.ObjectRef<*>
    @JvmField val `f$5`: ProgressBar
    @JvmField val `f$6`: TextView
    @JvmField val `f$7`: MainActivity
    @JvmField val `f$8`: Ref.IntRef
    @JvmField val `f$9`: FrameLayout
    @JvmField val `f$10`: Ref.ObjectRef<*>
    @JvmField val `f$11`: TextView
    @JvmField val `f$12`: MovieProject

    init {
        this.`f$0` = objectRef
        this.`f$1` = str
        this.`f$2` = booleanRef
        this.`f$3` = objectRef2
        this.`f$4` = objectRef3
        this.`f$5` = progressBar
        this.`f$6` = textView
        this.`f$7` = mainActivity
        this.`f$8` = intRef
        this.`f$9` = frameLayout
        this.`f$10` = objectRef4
        this.`f$11` = textView2
        this.`f$12` = movieProject
    }

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // The dialog and the pressed button id come after all captured fields, in that order.
        MainActivity.closeVideoDialog(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, dialogInterface, i)
    }
}
