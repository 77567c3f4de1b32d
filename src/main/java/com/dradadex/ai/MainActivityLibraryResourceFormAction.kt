package com.dradadex.ai

import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Holds the captured values and passes them to [MainActivity.libraryResourceFormAction]. */
class MainActivityLibraryResourceFormAction(
    @JvmField val firstRef: Ref.ObjectRef<*>,
    @JvmField val checkBox: CheckBox,
    @JvmField val secondRef: Ref.ObjectRef<*>,
    @JvmField val firstTextView: TextView,
    @JvmField val flagRef: Ref.BooleanRef,
    @JvmField val activity: MainActivity,
    @JvmField val thirdRef: Ref.ObjectRef<*>,
    @JvmField val resource: MainActivity.LibraryResource,
    @JvmField val fourthRef: Ref.ObjectRef<*>,
    @JvmField val firstInput: EditText,
    @JvmField val secondInput: EditText,
    @JvmField val fifthRef: Ref.ObjectRef<*>,
    @JvmField val items: List<*>,
    @JvmField val spinner: DradaDexSpinner,
    @JvmField val text: String,
    @JvmField val sixthRef: Ref.ObjectRef<*>,
    @JvmField val firstLayout: LinearLayout,
    @JvmField val map: Map<*, *>,
    @JvmField val secondLayout: LinearLayout,
    @JvmField val secondTextView: TextView,
    @JvmField val seventhRef: Ref.ObjectRef<*>,
    @JvmField val frame: FrameLayout
) : Function0<Any?> {

    /**
     * Each call hands over the Ref boxes themselves, not their contents, so the target sees their
     * current values and its writes stay visible to anyone holding the same box.
     */
    override fun invoke(): Any? {
        // Arguments follow field declaration order. Seven are ObjectRef<*> and two are EditText,
        // so a swapped pair still compiles. Check order against the target's parameters. The
        // result is returned unchanged.
        return MainActivity.libraryResourceFormAction(firstRef, checkBox, secondRef, firstTextView, flagRef, activity, thirdRef, resource, fourthRef, firstInput, secondInput, fifthRef, items, spinner, text, sixthRef, firstLayout, map, secondLayout, secondTextView, seventhRef, frame)
    }
}
