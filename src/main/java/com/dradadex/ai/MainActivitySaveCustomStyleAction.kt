package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivitySaveCustomStyleAction(private val firstEditText: EditText, private val secondEditText: EditText, private val text: String, private val firstRef: Ref.ObjectRef<*>, private val secondRef: Ref.ObjectRef<*>, private val callback: Function6<*, *, *, *, *, *, *>, private val activity: MainActivity, private val thirdEditText: EditText, private val dialog: Dialog) : Function0<Any?> {
    override fun invoke(): Any? {
        // callback takes six arguments. This wrapper never calls it and only passes it to
        // saveCustomStyle with the other captured values.
        return MainActivity.saveCustomStyle(this.firstEditText, this.secondEditText, this.text, this.firstRef, this.secondRef, this.callback, this.activity, this.thirdEditText, this.dialog);
    }
}
