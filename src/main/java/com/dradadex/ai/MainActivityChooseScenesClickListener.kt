/*
 * Turns a click into a call of MainActivity.onChooseScenesClick, with the clicked view passed last
 * after the ten captured values. running, chosenScenes and render are shared boxes, so state set
 * through them during one click is seen by the next.
 */
package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Click listener that passes the captured values to [MainActivity.onChooseScenesClick]. */
class MainActivityChooseScenesClickListener(
    @JvmField val activity: MainActivity,
    @JvmField val chosenScenes: Ref.ObjectRef<*>,
    @JvmField val enrich: CheckBox,
    @JvmField val running: Ref.BooleanRef,
    @JvmField val json: JSONObject,
    @JvmField val progressBar: ProgressBar,
    @JvmField val status: TextView,
    @JvmField val detail: TextView,
    @JvmField val dialog: DradaDexDialog,
    @JvmField val render: Ref.ObjectRef<*>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // view may be null and is forwarded unchecked.
        MainActivity.onChooseScenesClick(activity, chosenScenes, enrich, running, json, progressBar, status, detail, dialog, render, view)
    }
}
