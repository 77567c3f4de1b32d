package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityShotDurationFocusListener(private val editText: EditText, private val flagRef: Ref.BooleanRef, private val objectRef: Ref.ObjectRef<*>, private val activity: MainActivity, private val firstValue: Int, private val secondValue: Int, private val layout: LinearLayout) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Runs on both gaining and losing focus, and hasFocus tells which. firstValue and
        // secondValue are fixed at construction.
        MainActivity.onShotDurationFocusChange(this.editText, this.flagRef, this.objectRef, this.activity, this.firstValue, this.secondValue, this.layout, view, hasFocus);
    }
}
