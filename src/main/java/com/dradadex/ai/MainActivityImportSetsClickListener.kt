/*
 * Forwards a view click to onImportSetsClick together with eleven captured values, among them a
 * progress bar, two text views, a checkbox and a dialog.
 */
package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Click listener that passes the captured values to [MainActivity.onImportSetsClick]. */
class MainActivityImportSetsClickListener(
    @JvmField val activity: MainActivity,
    @JvmField val project: MovieProject,
    @JvmField val json: JSONObject,
    @JvmField val running: Ref.BooleanRef,
    @JvmField val progressBar: ProgressBar,
    @JvmField val status: TextView,
    @JvmField val detail: TextView,
    @JvmField val enrich: CheckBox,
    @JvmField val dialog: DradaDexDialog,
    @JvmField val chosenScenes: Ref.ObjectRef<*>,
    @JvmField val render: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The clicked view is nullable and is passed last, as received. running, chosenScenes and
        // render are boxes, so the callee sees their contents at click time.
        MainActivity.onImportSetsClick(activity, project, json, running, progressBar, status, detail, enrich, dialog, chosenScenes, render, view)
    }
}
