package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivitySearchOrdersAction(
    val activity: MainActivity,
    val edit: EditText,
    val ref0: Ref.ObjectRef<*>,
    val ref1: Ref.ObjectRef<*>,
    val dialog: Dialog,
    val ref2: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * dialog is a val, so searchOrders always receives the same instance.
         */
        override fun invoke(): Any? = MainActivity.searchOrders(activity, edit, ref0, ref1, dialog, ref2)
    }
