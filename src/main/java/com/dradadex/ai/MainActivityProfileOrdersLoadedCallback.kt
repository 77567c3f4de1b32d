package com.dradadex.ai

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them, with the response, to [MainActivity.onProfileOrdersLoaded]. */
class MainActivityProfileOrdersLoadedCallback(
    @JvmField val firstText: String,
    @JvmField val activity: MainActivity,
    @JvmField val longValue: Long,
    @JvmField val longRef: Ref.LongRef,
    @JvmField val firstLayout: LinearLayout,
    @JvmField val firstList: List<*>,
    @JvmField val firstFlag: Boolean,
    @JvmField val firstRef: Ref.ObjectRef<*>,
    @JvmField val itemSet: Set<*>,
    @JvmField val firstFlagRef: Ref.BooleanRef,
    @JvmField val secondFlagRef: Ref.BooleanRef,
    @JvmField val secondFlag: Boolean,
    @JvmField val secondRef: Ref.ObjectRef<*>,
    @JvmField val firstIntRef: Ref.IntRef,
    @JvmField val listView: ListView,
    @JvmField val secondText: String,
    @JvmField val firstTextView: TextView,
    @JvmField val input: EditText,
    @JvmField val thirdRef: Ref.ObjectRef<*>,
    @JvmField val secondTextView: TextView,
    @JvmField val thirdFlagRef: Ref.BooleanRef,
    @JvmField val secondList: List<*>,
    @JvmField val secondLayout: LinearLayout,
    @JvmField val adapter: ProfileOrdersAdapter,
    @JvmField val secondIntRef: Ref.IntRef
) : Function1<JSONObject?, Any?> {

    /**
     * The response may be null and goes last, after 25 captured values in declaration order.
     */
    override fun invoke(json: JSONObject?): Any? {
        // Two Strings, Booleans, Lists, LinearLayouts, TextViews and IntRefs, plus three
        // BooleanRefs and three ObjectRefs, share types, so a misordered pair compiles. The plain
        // Long and Booleans are fixed when the holder is built, unlike the Ref boxes.
        return MainActivity.onProfileOrdersLoaded(firstText, activity, longValue, longRef, firstLayout, firstList, firstFlag, firstRef, itemSet, firstFlagRef, secondFlagRef, secondFlag, secondRef, firstIntRef, listView, secondText, firstTextView, input, thirdRef, secondTextView, thirdFlagRef, secondList, secondLayout, adapter, secondIntRef, json)
    }
}
