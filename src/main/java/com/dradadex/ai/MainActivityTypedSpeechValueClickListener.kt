package com.dradadex.ai

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Click listener. This class never invokes the Function1; it only passes it through, so it runs
 * only if the MainActivity handler calls it.
 */
class MainActivityTypedSpeechValueClickListener(
    objectRef: Ref.ObjectRef<*>,
    str: String,
    textView: TextView,
    function1: Function1<*, *>,
    list: List<*>,
    i: Int,
    mainActivity: MainActivity
) : View.OnClickListener {
    @JvmField val `f$0`: Ref.ObjectRef<*>
    @JvmField val `f$1`: String
    @JvmField val `f$2`: TextView
    @JvmField val `f$3`: Function1<*, *>
    @JvmField val `f$4`: List<*>
    @JvmField val `f$5`: Int
    @JvmField val `f$6`: MainActivity

    init {
        this.`f$0` = objectRef
        this.`f$1` = str
        this.`f$2` = textView
        this.`f$3` = function1
        this.`f$4` = list
        this.`f$5` = i
        this.`f$6` = mainActivity
    }

    override fun onClick(view: View) {
        MainActivity.pickTypedSpeechValue(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, view)
    }
}
