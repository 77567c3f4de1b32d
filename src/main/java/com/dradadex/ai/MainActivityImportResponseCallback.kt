package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * One-argument callback that expects a JSONObject. Its fifteen captures include four Strings and
 * three TextViews and are passed by position, so reordering fields of the same type compiles
 * silently but mixes them up.
 */
class MainActivityImportResponseCallback(
    textView: TextView,
    mainActivity: MainActivity,
    booleanRef: Ref.BooleanRef,
    textView2: TextView,
    linearLayout: LinearLayout,
    novelConvertMode: MainActivity.NovelConvertMode,
    movieProject: MovieProject,
    str: String,
    str2: String,
    frameLayout: FrameLayout,
    objectRef: Ref.ObjectRef<*>,
    textView3: TextView,
    objectRef2: Ref.ObjectRef<*>,
    objectRef3: Ref.ObjectRef<*>,
    str3: String
) : Function1<Any?, Any?> {
    @JvmField val `f$0`: TextView
    @JvmField val `f$1`: MainActivity
    @JvmField val `f$2`: Ref.BooleanRef
    @JvmField val `f$3`: TextView
    @JvmField val `f$4`: LinearLayout
    @JvmField val `f$5`: MainActivity.NovelConvertMode
    @JvmField val `f$6`: MovieProject
    @JvmField val `f$7`: String
    @JvmField val `f$8`: String
    @JvmField val `f$9`: FrameLayout
    @JvmField val `f$10`: Ref.ObjectRef<*>
    @JvmField val `f$11`: TextView
    @JvmField val `f$12`: Ref.ObjectRef<*>
    @JvmField val `f$13`: Ref.ObjectRef<*>
    @JvmField val `f$14`: String

    init {
        this.`f$0` = textView
        this.`f$1` = mainActivity
        this.`f$2` = booleanRef
        this.`f$3` = textView2
        this.`f$4` = linearLayout
        this.`f$5` = novelConvertMode
        this.`f$6` = movieProject
        this.`f$7` = str
        this.`f$8` = str2
        this.`f$9` = frameLayout
        this.`f$10` = objectRef
        this.`f$11` = textView3
        this.`f$12` = objectRef2
        this.`f$13` = objectRef3
        this.`f$14` = str3
    }

    override fun invoke(obj: Any?): Any? {
        // A null or non-JSONObject argument makes the cast throw before the handler runs. The JSON
        // value comes after all captured fields.
        return MainActivity.onImportResponse(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, obj as JSONObject)
    }
}
