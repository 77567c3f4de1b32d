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
    @JvmField val firstRef: Ref.ObjectRef<*>,
    @JvmField val checkBox: CheckBox,
    @JvmField val flagRef: Ref.BooleanRef,
    @JvmField val json: JSONObject,
    @JvmField val progressBar: ProgressBar,
    @JvmField val firstTextView: TextView,
    @JvmField val secondTextView: TextView,
    @JvmField val dialog: DradaDexDialog,
    @JvmField val secondRef: Ref.ObjectRef<*>
) : View.OnClickListener {

    /**
     * The view is appended after the captured values and may be null. Both ObjectRef fields share
     * a type, so the compiler cannot catch them being swapped.
     */
    override fun onClick(view: View?) {
        MainActivity.onChooseScenesClick(activity, firstRef, checkBox, flagRef, json, progressBar, firstTextView, secondTextView, dialog, secondRef, view)
    }
}
