/*
 * Receives a nullable JSONObject and passes it, after twenty-five captured values, to
 * onProfileOrdersLoaded, returning its result. The captured set mixes plain values fixed per
 * request (statusSent, querySent, append, searching, requestSerial) with boxes such as longRef,
 * error, answer, load and the flag and int refs. The boxes' contents are read when the response
 * arrives, not when the callback was built.
 */
package com.dradadex.ai

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them, with the response, to [MainActivity.onProfileOrdersLoaded]. */
class MainActivityProfileOrdersLoadedCallback(
    @JvmField val statusSent: String,
    @JvmField val activity: MainActivity,
    @JvmField val requestSerial: Long,
    @JvmField val longRef: Ref.LongRef,
    @JvmField val root: LinearLayout,
    @JvmField val orderList: List<*>,
    @JvmField val append: Boolean,
    @JvmField val error: Ref.ObjectRef<*>,
    @JvmField val itemSet: Set<*>,
    @JvmField val firstFlagRef: Ref.BooleanRef,
    @JvmField val secondFlagRef: Ref.BooleanRef,
    @JvmField val searching: Boolean,
    @JvmField val answer: Ref.ObjectRef<*>,
    @JvmField val firstIntRef: Ref.IntRef,
    @JvmField val listView: ListView,
    @JvmField val querySent: String,
    @JvmField val footer: TextView,
    @JvmField val input: EditText,
    @JvmField val load: Ref.ObjectRef<*>,
    @JvmField val title: TextView,
    @JvmField val thirdFlagRef: Ref.BooleanRef,
    @JvmField val filters: List<*>,
    @JvmField val chips: LinearLayout,
    @JvmField val adapter: ProfileOrdersAdapter,
    @JvmField val secondIntRef: Ref.IntRef
) : Function1<JSONObject?, Any?> {

    override fun invoke(json: JSONObject?): Any? {
        // Several arguments share a type: three BooleanRefs, two IntRefs, two Lists and two
        // LinearLayouts. Their order here must therefore be checked by hand against the callee's
        // parameters.
        return MainActivity.onProfileOrdersLoaded(statusSent, activity, requestSerial, longRef, root, orderList, append, error, itemSet, firstFlagRef, secondFlagRef, searching, answer, firstIntRef, listView, querySent, footer, input, load, title, thirdFlagRef, filters, chips, adapter, secondIntRef, json)
    }
}
