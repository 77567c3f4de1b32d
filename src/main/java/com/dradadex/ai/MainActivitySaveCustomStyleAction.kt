package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivitySaveCustomStyleAction(private val titleField: EditText, private val subtitleField: EditText, private val text: String, private val chosenStyle: Ref.ObjectRef<*>, private val chosenCategory: Ref.ObjectRef<*>, private val callback: Function6<*, *, *, *, *, *, *>, private val activity: MainActivity, private val promptField: EditText, private val dialog: Dialog) : Function0<Any?> {
    override fun invoke(): Any? {
        // callback takes six arguments. This wrapper never calls it and only passes it to
        // saveCustomStyle with the other captured values.
        return MainActivity.saveCustomStyle(this.titleField, this.subtitleField, this.text, this.chosenStyle, this.chosenCategory, this.callback, this.activity, this.promptField, this.dialog);
    }
}
