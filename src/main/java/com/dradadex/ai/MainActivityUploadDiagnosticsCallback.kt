package com.dradadex.ai

import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callback taking a JSONObject. The Long is copied by value when built, while the BooleanRef stays
 * shared, so a change the handler makes is visible to the creator.
 */
class MainActivityUploadDiagnosticsCallback(
    mainActivity: MainActivity,
    str: String,
    longValue: Long,
    jsonArray: JSONArray,
    textView: TextView,
    booleanRef: Ref.BooleanRef,
    textView2: TextView,
    supportDiagnostics: SupportDiagnostics,
    set: Set<*>,
    textView3: TextView,
    textView4: TextView
) : Function1<Any?, Any?> {
    @JvmField val `f$0`: MainActivity
    @JvmField val `f$1`: String
    @JvmField val `f$2`: Long
    @JvmField val `f$3`: JSONArray
    @JvmField val `f$4`: TextView
    @JvmField val `f$5`: Ref.BooleanRef
    @JvmField val `f$6`: TextView
    @JvmField val `f$7`: SupportDiagnostics
    @JvmField val `f$8`: Set<*>
    @JvmField val `f$9`: TextView
    @JvmField val `f$10`: TextView

    init {
        this.`f$0` = mainActivity
        this.`f$1` = str
        this.`f$2` = longValue
        this.`f$3` = jsonArray
        this.`f$4` = textView
        this.`f$5` = booleanRef
        this.`f$6` = textView2
        this.`f$7` = supportDiagnostics
        this.`f$8` = set
        this.`f$9` = textView3
        this.`f$10` = textView4
    }

    override fun invoke(obj: Any?): Any? {
        // A null or non-JSONObject argument makes the cast throw before the handler is reached.
        return MainActivity.uploadDiagnostics(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, obj as JSONObject)
    }
}
