/*
 * Forwards a dialog button press to confirmAiImage with twenty-three values captured at
 * construction, followed by the dialog and the button code. Besides the boxes, the listener holds
 * three fixed strings, one List, a spinner, a checkbox and several EditText fields. It passes them
 * all in declared order, so the constructor and the call must stay aligned when either one
 * changes.
 */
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
 * closed and the ObjectRefs are shared boxes and stay live.
 */
class MainActivityConfirmAiImageClickListener(private val error: TextView, private val activity: MainActivity, private val task: Ref.ObjectRef<*>, private val list: List<*>, private val spinner: DradaDexSpinner, private val firstString: String, private val name: EditText, private val resource: MainActivity.LibraryResource, private val secondString: String, private val draft: Ref.ObjectRef<*>, private val thirdString: String, private val useReferences: CheckBox, private val flag: Boolean, private val apply: Ref.ObjectRef<*>, private val imageUrl: Ref.ObjectRef<*>, private val closed: Ref.BooleanRef, private val layout: LinearLayout, private val status: TextView, private val saved: Ref.ObjectRef<*>, private val style: EditText, private val prompt: EditText, private val type: Ref.ObjectRef<*>, private val frame: FrameLayout) : DialogInterface.OnClickListener {
    /**
     * dialogInterface is nullable here, so a null dialog reaches confirmAiImage instead of failing
     * at entry. which is passed on as received.
     */
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        MainActivity.confirmAiImage(this.error, this.activity, this.task, this.list, this.spinner, this.firstString, this.name, this.resource, this.secondString, this.draft, this.thirdString, this.useReferences, this.flag, this.apply, this.imageUrl, this.closed, this.layout, this.status, this.saved, this.style, this.prompt, this.type, this.frame, dialogInterface, which);
    }
}
