package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MainActivityVideoJobUpdateCallback(
    val frame: FrameLayout,
    val index: Int,
    val counter: Ref.IntRef,
    val activity: MainActivity,
    val progress: ProgressBar,
    val label: TextView,
    val jobId: Ref.ObjectRef<*>,
    val state: Ref.ObjectRef<*>,
    val dialog: Ref.ObjectRef<*>,
    val error: Ref.ObjectRef<*>,
    val flag: Ref.BooleanRef,
    val status: TextView,
    val project: MovieProject
) : (Any?) -> Any? {
        /**
         * The single argument is cast to JSONObject, so any other value, null included, throws
         * before onVideoJobUpdate runs; counter is shared.
         */
        override fun invoke(value: Any?): Any? = MainActivity.onVideoJobUpdate(frame, index, counter, activity, progress, label, jobId, state, dialog, error, flag, status, project, value as JSONObject)
    }
