package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityListProjectResourcesAction(private val layout: LinearLayout, private val summary: TextView, private val loading: Ref.BooleanRef, private val list: List<*>, private val activity: MainActivity, private val library: Ref.ObjectRef<*>, private val error: Ref.ObjectRef<*>, private val query: Ref.ObjectRef<*>, private val project: MovieProject, private val callback: Function0<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // callback is handed on untouched, and listProjectResources decides whether it runs. loading keeps
        // its value between invocations.
        return MainActivity.listProjectResources(this.layout, this.summary, this.loading, this.list, this.activity, this.library, this.error, this.query, this.project, this.callback);
    }
}
