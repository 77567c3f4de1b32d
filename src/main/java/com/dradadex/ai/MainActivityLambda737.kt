package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivityLambda737(
    val activity: MainActivity,
    val edit: EditText,
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val dialog: Dialog,
    val ref2: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * dialog is a val, so lambda737Body always receives the same instance.
         */
        override fun invoke(): Any? = MainActivity.lambda737Body(activity, edit, ref0, ref1, dialog, ref2)
    }
