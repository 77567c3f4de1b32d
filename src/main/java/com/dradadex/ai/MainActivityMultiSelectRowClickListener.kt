package com.dradadex.ai

import android.view.View
import android.widget.TextView

/**
 * Click listener that forwards its captures plus the clicked view. The Int is copied at
 * construction, so each instance keeps its own value.
 */
class MainActivityMultiSelectRowClickListener(
    set: Set<*>,
    str: String,
    textView: TextView,
    list: List<*>,
    textView2: TextView,
    mainActivity: MainActivity,
    i: Int
) : View.OnClickListener {
    @JvmField val `f$0`: Set<*>
    @JvmField val `f$1`: String
    @JvmField val `f$2`: TextView
    @JvmField val `f$3`: List<*>
    @JvmField val `f$4`: TextView
    @JvmField val `f$5`: MainActivity
    @JvmField val `f$6`: Int

    init {
        this.`f$0` = set
        this.`f$1` = str
        this.`f$2` = textView
        this.`f$3` = list
        this.`f$4` = textView2
        this.`f$5` = mainActivity
        this.`f$6` = i
    }

    override fun onClick(view: View) {
        MainActivity.toggleMultiSelectRow(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, view)
    }
}
