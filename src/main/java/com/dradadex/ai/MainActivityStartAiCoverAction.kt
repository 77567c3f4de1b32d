package com.dradadex.ai

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityStartAiCoverAction(private val firstFlag: Ref.BooleanRef, private val activity: MainActivity, private val firstRef: Ref.ObjectRef<*>, private val secondFlag: Ref.BooleanRef, private val firstEditText: EditText, private val secondEditText: EditText, private val secondRef: Ref.ObjectRef<*>, private val thirdRef: Ref.ObjectRef<*>, private val thirdFlag: Ref.BooleanRef, private val firstLayout: LinearLayout, private val map: Map<*, *>, private val fourthRef: Ref.ObjectRef<*>, private val firstTextView: TextView, private val secondTextView: TextView, private val secondLayout: LinearLayout, private val fifthRef: Ref.ObjectRef<*>, private val sixthRef: Ref.ObjectRef<*>, private val imageView: ImageView) : Function0<Any?> {
    override fun invoke(): Any? {
        // Three BooleanRefs and six ObjectRefs each share one type, so type checks cannot catch a
        // swapped position. Keep the order matched to startAiCover. Writes through any Ref persist
        // across invokes.
        return MainActivity.startAiCover(this.firstFlag, this.activity, this.firstRef, this.secondFlag, this.firstEditText, this.secondEditText, this.secondRef, this.thirdRef, this.thirdFlag, this.firstLayout, this.map, this.fourthRef, this.firstTextView, this.secondTextView, this.secondLayout, this.fifthRef, this.sixthRef, this.imageView);
    }
}
