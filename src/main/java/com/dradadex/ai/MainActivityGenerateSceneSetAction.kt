/*
 * Wraps eleven values, among them one LibraryResource, a JSONObject and three Ref boxes, into a
 * no-argument function whose invoke calls generateSceneSet. The constructor takes plain parameters
 * and the init block copies each one into a public final field. invoke reads only those fields.
 */
package com.dradadex.ai

import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MainActivityGenerateSceneSetAction(
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    running: Ref.BooleanRef,
    json: JSONObject,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    chosenScenes: Ref.ObjectRef<*>,
    render: Ref.ObjectRef<*>
) : Function0<Any?> {
    @JvmField val activity: MainActivity
    @JvmField val resource: MainActivity.LibraryResource
    @JvmField val running: Ref.BooleanRef
    @JvmField val json: JSONObject
    @JvmField val progressBar: ProgressBar
    @JvmField val status: TextView
    @JvmField val detail: TextView
    @JvmField val enrich: CheckBox
    @JvmField val dialog: DradaDexDialog
    @JvmField val chosenScenes: Ref.ObjectRef<*>
    @JvmField val render: Ref.ObjectRef<*>

    /**
     * Each field is a val without an initializer, so it must be assigned here exactly once;
     * leaving one out fails to compile.
     */
    init {
        this.activity = activity
        this.resource = resource
        this.running = running
        this.json = json
        this.progressBar = progressBar
        this.status = status
        this.detail = detail
        this.enrich = enrich
        this.dialog = dialog
        this.chosenScenes = chosenScenes
        this.render = render
    }

    override fun invoke(): Any? {
        // The argument order follows the constructor order exactly.
        return MainActivity.generateSceneSet(this.activity, this.resource, this.running, this.json, this.progressBar, this.status, this.detail, this.enrich, this.dialog, this.chosenScenes, this.render)
    }
}
