package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityImportFinishedAction(private val receipt: ScriptConversionReceipt, private val flagRef: Ref.BooleanRef, private val firstTextView: TextView, private val activity: MainActivity, private val secondTextView: TextView, private val thirdTextView: TextView, private val layout: LinearLayout, private val mode: MainActivity.NovelConvertMode, private val firstRef: Ref.ObjectRef<*>, private val project: MovieProject, private val frameLayout: FrameLayout, private val secondRef: Ref.ObjectRef<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // The result of onImportFinished is returned as is. flagRef, firstRef and secondRef are shared
        // boxes, so changes from one call carry into the next.
        return MainActivity.onImportFinished(this.receipt, this.flagRef, this.firstTextView, this.activity, this.secondTextView, this.thirdTextView, this.layout, this.mode, this.firstRef, this.project, this.frameLayout, this.secondRef);
    }
}
