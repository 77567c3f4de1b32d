package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityListProjectResourcesAction(private val layout: LinearLayout, private val textView: TextView, private val flagRef: Ref.BooleanRef, private val list: List<*>, private val activity: MainActivity, private val firstRef: Ref.ObjectRef<*>, private val secondRef: Ref.ObjectRef<*>, private val thirdRef: Ref.ObjectRef<*>, private val project: MovieProject, private val callback: Function0<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // callback is handed on untouched, and listProjectResources decides whether it runs. flagRef keeps
        // its value between invocations.
        return MainActivity.listProjectResources(this.layout, this.textView, this.flagRef, this.list, this.activity, this.firstRef, this.secondRef, this.thirdRef, this.project, this.callback);
    }
}
