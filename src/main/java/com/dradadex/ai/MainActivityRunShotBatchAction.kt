package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityRunShotBatchAction(
    val flag0: Ref.BooleanRef,
    val flag1: Ref.BooleanRef,
    val ref0: Ref.ObjectRef<*>,
    val dialog: DradaDexDialog,
    val activity: MainActivity,
    val text0: String,
    val textView: TextView,
    val text1: String,
    val text2: String,
    val set: Set<*>,
    val list: List<*>,
    val layout: LinearLayout,
    val ref1: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * The BooleanRef flags are shared cells, so a flag set inside runShotBatch stays set for
         * the next call and for the creator.
         */
        override fun invoke(): Any? = MainActivity.runShotBatch(flag0, flag1, ref0, dialog, activity, text0, textView, text1, text2, set, list, layout, ref1)
    }
