package com.dradadex.ai

import android.widget.EditText
import android.widget.TextView

/**
 * No-argument callback. Unlike a BooleanRef, the Boolean is copied at construction, so later
 * changes by the creator do not reach this instance.
 */
class MainActivitySaveProjectAction(
    editText: EditText,
    mainActivity: MainActivity,
    textView: TextView,
    flag: Boolean,
    movieProject: MovieProject,
    editText2: EditText,
    dradaDexDialog: DradaDexDialog
) : Function0<Any?> {
    @JvmField val `f$0`: EditText
    @JvmField val `f$1`: MainActivity
    @JvmField val `f$2`: TextView
    @JvmField val `f$3`: Boolean
    @JvmField val `f$4`: MovieProject
    @JvmField val `f$5`: EditText
    @JvmField val `f$6`: DradaDexDialog

    init {
        this.`f$0` = editText
        this.`f$1` = mainActivity
        this.`f$2` = textView
        this.`f$3` = flag
        this.`f$4` = movieProject
        this.`f$5` = editText2
        this.`f$6` = dradaDexDialog
    }

    override fun invoke(): Any? {
        return MainActivity.saveProject(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }
}
