package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivitySearchOrdersAction(
    val activity: MainActivity,
    val edit: EditText,
    val query: Ref.ObjectRef<*>,
    val load: Ref.ObjectRef<*>,
    val dialog: Dialog,
    val error: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * dialog is a val, so searchOrders always receives the same instance.
         */
        override fun invoke(): Any? = MainActivity.searchOrders(activity, edit, query, load, dialog, error)
    }
