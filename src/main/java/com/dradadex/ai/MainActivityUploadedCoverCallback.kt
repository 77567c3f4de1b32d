package com.dradadex.ai

import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * One-argument callback whose input must be a Uri.
 */
class MainActivityUploadedCoverCallback(
    booleanRef: Ref.BooleanRef,
    objectRef: Ref.ObjectRef<*>,
    objectRef2: Ref.ObjectRef<*>,
    movieProject: MovieProject,
    imageView: ImageView,
    mainActivity: MainActivity,
    editText: EditText,
    map: Map<*, *>
) : Function1<Any?, Any?> {
    @JvmField val `f$0`: Ref.BooleanRef
    @JvmField val `f$1`: Ref.ObjectRef<*>
    @JvmField val `f$2`: Ref.ObjectRef<*>
    @JvmField val `f$3`: MovieProject
    @JvmField val `f$4`: ImageView
    @JvmField val `f$5`: MainActivity
    @JvmField val `f$6`: EditText
    @JvmField val `f$7`: Map<*, *>

    init {
        this.`f$0` = booleanRef
        this.`f$1` = objectRef
        this.`f$2` = objectRef2
        this.`f$3` = movieProject
        this.`f$4` = imageView
        this.`f$5` = mainActivity
        this.`f$6` = editText
        this.`f$7` = map
    }

    override fun invoke(obj: Any?): Any? {
        // The cast throws for a non-Uri argument. It also throws on null because the target type
        // is non-nullable, so the handler never receives null.
        return MainActivity.useUploadedCover(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, obj as Uri)
    }
}
