/*
 * Adapts a one-argument callback that takes a nullable JSONObject into a call of
 * onLibraryResourceResponse, placing twelve captured values in front of the response.
 */
package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them, with the response, to [MainActivity.onLibraryResourceResponse]. */
class MainActivityLibraryResourceResponseCallback(
    @JvmField val saving: Ref.BooleanRef,
    @JvmField val stored: Ref.ObjectRef<*>,
    @JvmField val outgoing: Ref.ObjectRef<*>,
    @JvmField val activity: MainActivity,
    @JvmField val resource: MainActivity.LibraryResource,
    @JvmField val text: String,
    @JvmField val status: TextView,
    @JvmField val layout: LinearLayout,
    @JvmField val step: Ref.IntRef,
    @JvmField val saved: Ref.ObjectRef<*>,
    @JvmField val dialog: DradaDexDialog,
    @JvmField val callback: Function1<*, *>
) : Function1<JSONObject?, Any?> {

    override fun invoke(json: JSONObject?): Any? {
        // A null response is forwarded as null rather than rejected here, and callback is passed
        // on without being invoked. step is an IntRef box, so a value written to it survives
        // between responses.
        return MainActivity.onLibraryResourceResponse(saving, stored, outgoing, activity, resource, text, status, layout, step, saved, dialog, callback, json)
    }
}
