package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivityAiCreateRoleAction(
    val text0: EditText,
    val text1: EditText,
    val text2: EditText,
    val text3: EditText,
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val activity: MainActivity,
    val function: (Any?) -> Any?,
    val text4: EditText,
    val dialog0: Dialog,
    val dialog1: Dialog
) : () -> Any? {
        /**
         * Five EditText fields share one type, so their order must match aiCreateRole exactly or
         * values go to the wrong field.
         */
        override fun invoke(): Any? = MainActivity.aiCreateRole(text0, text1, text2, text3, ref0, ref1, activity, function, text4, dialog0, dialog1)
    }
