package com.dradadex.ai

import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them to [MainActivity.onSceneSelectionDone]. */
class MainActivitySceneSelectionDoneAction(
    @JvmField val items: Set<*>,
    @JvmField val text: String,
    @JvmField val firstDialog: DradaDexDialog,
    @JvmField val chosenScenes: Ref.ObjectRef<*>,
    @JvmField val running: Ref.BooleanRef,
    @JvmField val json: JSONObject,
    @JvmField val activity: MainActivity,
    @JvmField val progressBar: ProgressBar,
    @JvmField val status: TextView,
    @JvmField val detail: TextView,
    @JvmField val enrich: CheckBox,
    @JvmField val secondDialog: DradaDexDialog,
    @JvmField val render: Ref.ObjectRef<*>
) : Function0<Any?> {

    /**
     * The two DradaDexDialog fields and the two TextView fields share types, so swapping either
     * pair compiles silently. The call follows declaration order, and the set is passed as
     * captured.
     */
    override fun invoke(): Any? {
        return MainActivity.onSceneSelectionDone(items, text, firstDialog, chosenScenes, running, json, activity, progressBar, status, detail, enrich, secondDialog, render)
    }
}
