/*
 * Captures ten values, including the running Boolean box and two ObjectRef boxes, so that a later
 * no-argument call runs enrichSetAction on them.
 */
package com.dradadex.ai

import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them to [MainActivity.enrichSetAction]. */
class MainActivityEnrichSetAction(
    @JvmField val running: Ref.BooleanRef,
    @JvmField val activity: MainActivity,
    @JvmField val json: JSONObject,
    @JvmField val progressBar: ProgressBar,
    @JvmField val status: TextView,
    @JvmField val detail: TextView,
    @JvmField val enrich: CheckBox,
    @JvmField val dialog: DradaDexDialog,
    @JvmField val chosenScenes: Ref.ObjectRef<*>,
    @JvmField val render: Ref.ObjectRef<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Every field is a public JvmField that other code can read directly. The contents of the
        // boxes are read at call time, not at construction.
        return MainActivity.enrichSetAction(running, activity, json, progressBar, status, detail, enrich, dialog, chosenScenes, render)
    }
}
