/*
 * Click listener for one scene's row in the scene and set dialog. It keeps the row's library
 * resource with the dialog state built by showSceneSets, and each click hands all of it, plus the
 * clicked view, to MainActivity.onSceneSetClick. That call refuses while a generation runs and
 * otherwise asks before generating the set.
 */
package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class MainActivitySceneSetClickListener(
    resource: MainActivity.LibraryResource,
    chosenScenes: Ref.ObjectRef<*>,
    running: Ref.BooleanRef,
    json: JSONObject,
    activity: MainActivity,
    progressBar: ProgressBar,
    status: TextView,
    detail: TextView,
    enrich: CheckBox,
    dialog: DradaDexDialog,
    render: Ref.ObjectRef<*>
) : View.OnClickListener {
    @JvmField val resource: MainActivity.LibraryResource
    @JvmField val chosenScenes: Ref.ObjectRef<*>
    @JvmField val running: Ref.BooleanRef
    @JvmField val json: JSONObject
    @JvmField val activity: MainActivity
    @JvmField val progressBar: ProgressBar
    @JvmField val status: TextView
    @JvmField val detail: TextView
    @JvmField val enrich: CheckBox
    @JvmField val dialog: DradaDexDialog
    @JvmField val render: Ref.ObjectRef<*>

    init {
        this.resource = resource
        this.chosenScenes = chosenScenes
        this.running = running
        this.json = json
        this.activity = activity
        this.progressBar = progressBar
        this.status = status
        this.detail = detail
        this.enrich = enrich
        this.dialog = dialog
        this.render = render
    }

    override fun onClick(view: View) {
        // running, chosenScenes and render are the same Ref objects every row and action in the
        // dialog holds, so a click sees a generation started elsewhere; status and detail are both
        // TextViews, so their order must match onSceneSetClick's.
        MainActivity.onSceneSetClick(this.resource, this.chosenScenes, this.running, this.json, this.activity, this.progressBar, this.status, this.detail, this.enrich, this.dialog, this.render, view)
    }
}
