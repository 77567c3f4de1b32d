package com.dradadex.ai

import android.app.Dialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them to [MainActivity.libraryResourceDialogAction]. */
class MainActivityLibraryResourceDialogAction(
    @JvmField val flagRef: Ref.BooleanRef,
    @JvmField val items: List<*>,
    @JvmField val spinner: DradaDexSpinner,
    @JvmField val firstInput: EditText,
    @JvmField val secondInput: EditText,
    @JvmField val activity: MainActivity,
    @JvmField val thirdInput: EditText,
    @JvmField val firstTextView: TextView,
    @JvmField val resource: MainActivity.LibraryResource,
    @JvmField val firstCheckBox: CheckBox,
    @JvmField val secondCheckBox: CheckBox,
    @JvmField val firstRef: Ref.ObjectRef<*>,
    @JvmField val secondRef: Ref.ObjectRef<*>,
    @JvmField val fourthInput: EditText,
    @JvmField val fifthInput: EditText,
    @JvmField val thirdRef: Ref.ObjectRef<*>,
    @JvmField val fourthRef: Ref.ObjectRef<*>,
    @JvmField val text: String,
    @JvmField val fifthRef: Ref.ObjectRef<*>,
    @JvmField val json: JSONObject,
    @JvmField val layout: LinearLayout,
    @JvmField val secondTextView: TextView,
    @JvmField val sixthRef: Ref.ObjectRef<*>,
    @JvmField val dialog: Dialog,
    @JvmField val callback: Function0<*>
) : Function0<Any?> {

    /**
     * Holds no state of its own, so every call, including repeats, goes straight to the target
     * with the same captured objects.
     */
    override fun invoke(): Any? {
        // Order follows field declaration. Five EditText, six ObjectRef<*> and two CheckBox values
        // share types, so a misordered pair would still compile. Keep it aligned with the target's
        // parameter list.
        return MainActivity.libraryResourceDialogAction(flagRef, items, spinner, firstInput, secondInput, activity, thirdInput, firstTextView, resource, firstCheckBox, secondCheckBox, firstRef, secondRef, fourthInput, fifthInput, thirdRef, fourthRef, text, fifthRef, json, layout, secondTextView, sixthRef, dialog, callback)
    }
}
