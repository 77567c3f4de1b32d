package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityRunShotBatchAction(
    val running: Ref.BooleanRef,
    val closed: Ref.BooleanRef,
    val failureMessages: Ref.ObjectRef<*>,
    val dialog: DradaDexDialog,
    val activity: MainActivity,
    val movieId: String,
    val status: TextView,
    val episodeId: String,
    val action: String,
    val set: Set<*>,
    val list: List<*>,
    val layout: LinearLayout,
    val reload: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * The BooleanRef flags are shared cells, so a flag set inside runShotBatch stays set for
         * the next call and for the creator.
         */
        override fun invoke(): Any? = MainActivity.runShotBatch(running, closed, failureMessages, dialog, activity, movieId, status, episodeId, action, set, list, layout, reload)
    }
