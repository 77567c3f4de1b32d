package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivityAiCreateRoleAction(
    val nameField: EditText,
    val ageField: EditText,
    val appearanceField: EditText,
    val costumeField: EditText,
    val type: Ref.ObjectRef<*>,
    val pending: Ref.ObjectRef<*>,
    val activity: MainActivity,
    val function: (Any?) -> Any?,
    val personalityField: EditText,
    val dialog0: Dialog,
    val dialog1: Dialog
) : () -> Any? {
        /**
         * Five EditText fields share one type, so their order must match aiCreateRole exactly or
         * values go to the wrong field.
         */
        override fun invoke(): Any? = MainActivity.aiCreateRole(nameField, ageField, appearanceField, costumeField, type, pending, activity, function, personalityField, dialog0, dialog1)
    }
