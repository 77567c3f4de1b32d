package com.dradadex.ai

import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Holds the state for a no-argument callback and passes it to a MainActivity static method when
 * invoked. The Ref holders are shared cells, so writes through them reach the code that built this
 * object.
 */
class MainActivityGenerateSceneSetAction(
    mainActivity: MainActivity,
    libraryResource: MainActivity.LibraryResource,
    booleanRef: Ref.BooleanRef,
    jsonObject: JSONObject,
    progressBar: ProgressBar,
    textView: TextView,
    textView2: TextView,
    checkBox: CheckBox,
    dradaDexDialog: DradaDexDialog,
    objectRef: Ref.ObjectRef<*>,
    objectRef2: Ref.ObjectRef<*>
) : Function0<Any?> {
    @JvmField val `f$0`: MainActivity
    @JvmField val `f$1`: MainActivity.LibraryResource
    @JvmField val `f$2`: Ref.BooleanRef
    @JvmField val `f$3`: JSONObject
    @JvmField val `f$4`: ProgressBar
    @JvmField val `f$5`: TextView
    @JvmField val `f$6`: TextView
    @JvmField val `f$7`: CheckBox
    @JvmField val `f$8`: DradaDexDialog
    @JvmField val `f$9`: Ref.ObjectRef<*>
    @JvmField val `f$10`: Ref.ObjectRef<*>

    init {
        this.`f$0` = mainActivity
        this.`f$1` = libraryResource
        this.`f$2` = booleanRef
        this.`f$3` = jsonObject
        this.`f$4` = progressBar
        this.`f$5` = textView
        this.`f$6` = textView2
        this.`f$7` = checkBox
        this.`f$8` = dradaDexDialog
        this.`f$9` = objectRef
        this.`f$10` = objectRef2
    }

    override fun invoke(): Any? {
        // Arguments go in field order; swapping the two TextViews would still compile but pass
        // them to the wrong parameters.
        return MainActivity.generateSceneSet(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`)
    }
}
