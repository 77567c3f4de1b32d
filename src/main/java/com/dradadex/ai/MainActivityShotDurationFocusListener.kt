package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityShotDurationFocusListener(private val duration: EditText, private val corrected: Ref.BooleanRef, private val lastValid: Ref.ObjectRef<*>, private val activity: MainActivity, private val min: Int, private val max: Int, private val layout: LinearLayout) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Runs on both gaining and losing focus, and hasFocus tells which. min and
        // max are fixed at construction.
        MainActivity.onShotDurationFocusChange(this.duration, this.corrected, this.lastValid, this.activity, this.min, this.max, this.layout, view, hasFocus);
    }
}
