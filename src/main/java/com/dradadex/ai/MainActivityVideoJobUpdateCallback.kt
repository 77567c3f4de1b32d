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
    val textView: TextView,
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val ref2: Ref.ObjectRef<*>,
    val ref3: Ref.ObjectRef<*>,
    val flag: Ref.BooleanRef,
    val textView1: TextView,
    val project: MovieProject
) : (Any?) -> Any? {
        /**
         * The single argument is cast to JSONObject, so any other value, null included, throws
         * before onVideoJobUpdate runs; counter is shared.
         */
        override fun invoke(value: Any?): Any? = MainActivity.onVideoJobUpdate(frame, index, counter, activity, progress, textView, ref0, ref1, ref2, ref3, flag, textView1, project, value as JSONObject)
    }
