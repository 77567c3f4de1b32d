package com.dradadex.ai

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Holds the captured values and passes them, with the message, to [MainActivity.onProfileOrdersError]. */
class MainActivityProfileOrdersErrorCallback(
    @JvmField val text: String,
    @JvmField val activity: MainActivity,
    @JvmField val requestSerial: Long,
    @JvmField val longRef: Ref.LongRef,
    @JvmField val root: LinearLayout,
    @JvmField val firstFlagRef: Ref.BooleanRef,
    @JvmField val footer: TextView,
    @JvmField val input: EditText,
    @JvmField val error: Ref.ObjectRef<*>,
    @JvmField val listView: ListView,
    @JvmField val answer: Ref.ObjectRef<*>,
    @JvmField val title: TextView,
    @JvmField val secondFlagRef: Ref.BooleanRef,
    @JvmField val firstIntRef: Ref.IntRef,
    @JvmField val load: Ref.ObjectRef<*>,
    @JvmField val items: List<*>,
    @JvmField val chips: LinearLayout,
    @JvmField val adapter: ProfileOrdersAdapter,
    @JvmField val secondIntRef: Ref.IntRef
) : Function1<String?, Any?> {

    /**
     * The message may be null and is appended after the 19 captured values. The holder never
     * inspects it.
     */
    override fun invoke(message: String?): Any? {
        // requestSerial is fixed at construction, while longRef is a box whose current content the
        // target reads. Swapping paired refs, layouts or views would still compile.
        return MainActivity.onProfileOrdersError(text, activity, requestSerial, longRef, root, firstFlagRef, footer, input, error, listView, answer, title, secondFlagRef, firstIntRef, load, items, chips, adapter, secondIntRef, message)
    }
}
