package com.dradadex.ai

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * flag is a plain Boolean copied when the listener is built, so later changes are not seen.
 * flagRef and the ObjectRefs are shared boxes and stay live.
 */
class MainActivityConfirmAiImageClickListener(private val firstTextView: TextView, private val activity: MainActivity, private val firstRef: Ref.ObjectRef<*>, private val list: List<*>, private val spinner: DradaDexSpinner, private val firstString: String, private val firstEditText: EditText, private val resource: MainActivity.LibraryResource, private val secondString: String, private val secondRef: Ref.ObjectRef<*>, private val thirdString: String, private val checkBox: CheckBox, private val flag: Boolean, private val thirdRef: Ref.ObjectRef<*>, private val fourthRef: Ref.ObjectRef<*>, private val flagRef: Ref.BooleanRef, private val layout: LinearLayout, private val secondTextView: TextView, private val fifthRef: Ref.ObjectRef<*>, private val secondEditText: EditText, private val thirdEditText: EditText, private val sixthRef: Ref.ObjectRef<*>, private val frameLayout: FrameLayout) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        // dialogInterface and which come last. which is the pressed button constant or the chosen
        // item index, as Android defines for this listener.
        MainActivity.confirmAiImage(this.firstTextView, this.activity, this.firstRef, this.list, this.spinner, this.firstString, this.firstEditText, this.resource, this.secondString, this.secondRef, this.thirdString, this.checkBox, this.flag, this.thirdRef, this.fourthRef, this.flagRef, this.layout, this.secondTextView, this.fifthRef, this.secondEditText, this.thirdEditText, this.sixthRef, this.frameLayout, dialogInterface, which);
    }
}
