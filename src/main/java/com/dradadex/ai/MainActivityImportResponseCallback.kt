/*
 * Receives one response object and passes it to onImportResponse together with fifteen values
 * captured at construction. title, format, sourceName and mode stay as they were when the callback
 * was built. running, form, jobId and scriptId are boxes, so their contents are read when the
 * response arrives.
 */
package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MainActivityImportResponseCallback(
    statusView: TextView,
    activity: MainActivity,
    running: Ref.BooleanRef,
    startButton: TextView,
    fields: LinearLayout,
    mode: MainActivity.NovelConvertMode,
    project: MovieProject,
    title: String,
    format: String,
    pageHost: FrameLayout,
    form: Ref.ObjectRef<*>,
    detail: TextView,
    jobId: Ref.ObjectRef<*>,
    scriptId: Ref.ObjectRef<*>,
    sourceName: String
) : Function1<Any?, Any?> {
    @JvmField val statusView: TextView
    @JvmField val activity: MainActivity
    @JvmField val running: Ref.BooleanRef
    @JvmField val startButton: TextView
    @JvmField val fields: LinearLayout
    @JvmField val mode: MainActivity.NovelConvertMode
    @JvmField val project: MovieProject
    @JvmField val title: String
    @JvmField val format: String
    @JvmField val pageHost: FrameLayout
    @JvmField val form: Ref.ObjectRef<*>
    @JvmField val detail: TextView
    @JvmField val jobId: Ref.ObjectRef<*>
    @JvmField val scriptId: Ref.ObjectRef<*>
    @JvmField val sourceName: String

    init {
        this.statusView = statusView
        this.activity = activity
        this.running = running
        this.startButton = startButton
        this.fields = fields
        this.mode = mode
        this.project = project
        this.title = title
        this.format = format
        this.pageHost = pageHost
        this.form = form
        this.detail = detail
        this.jobId = jobId
        this.scriptId = scriptId
        this.sourceName = sourceName
    }

    /**
     * response must be a non-null JSONObject. Because the declared input type is Any?, a null or
     * any other type makes the cast throw before onImportResponse is called.
     */
    override fun invoke(response: Any?): Any? {
        return MainActivity.onImportResponse(this.statusView, this.activity, this.running, this.startButton, this.fields, this.mode, this.project, this.title, this.format, this.pageHost, this.form, this.detail, this.jobId, this.scriptId, this.sourceName, response as JSONObject)
    }
}
