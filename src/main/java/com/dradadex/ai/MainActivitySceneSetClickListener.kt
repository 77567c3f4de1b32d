package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Click listener over similar state but in a different order: the library resource comes first and
 * the activity fifth. Constructor calls must follow this order.
 */
class MainActivitySceneSetClickListener(
    libraryResource: MainActivity.LibraryResource,
    objectRef: Ref.ObjectRef<*>,
    booleanRef: Ref.BooleanRef,
    jsonObject: JSONObject,
    mainActivity: MainActivity,
    progressBar: ProgressBar,
    textView: TextView,
    textView2: TextView,
    checkBox: CheckBox,
    dradaDexDialog: DradaDexDialog,
    objectRef2: Ref.ObjectRef<*>
) : View.OnClickListener {
    @JvmField val `f$0`: MainActivity.LibraryResource
    @JvmField val `f$1`: Ref.ObjectRef<*>
    @JvmField val `f$2`: Ref.BooleanRef
    @JvmField val `f$3`: JSONObject
    @JvmField val `f$4`: MainActivity
    @JvmField val `f$5`: ProgressBar
    @JvmField val `f$6`: TextView
    @JvmField val `f$7`: TextView
    @JvmField val `f$8`: CheckBox
    @JvmField val `f$9`: DradaDexDialog
    @JvmField val `f$10`: Ref.ObjectRef<*>

    init {
        this.`f$0` = libraryResource
        this.`f$1` = objectRef
        this.`f$2` = booleanRef
        this.`f$3` = jsonObject
        this.`f$4` = mainActivity
        this.`f$5` = progressBar
        this.`f$6` = textView
        this.`f$7` = textView2
        this.`f$8` = checkBox
        this.`f$9` = dradaDexDialog
        this.`f$10` = objectRef2
    }

    override fun onClick(view: View) {
        // The clicked view goes last, after every captured field. The shared Ref cells let the
        // handler's writes reach the caller.
        MainActivity.onSceneSetClick(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, view)
    }
}
