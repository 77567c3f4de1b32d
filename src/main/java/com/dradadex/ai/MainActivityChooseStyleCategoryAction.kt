package com.dradadex.ai

import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * Holds everything one call of chooseStyleCategory needs. Each Ref is a shared box, so writes made through
 * it are seen by every other holder of the same Ref.
 */
class MainActivityChooseStyleCategoryAction(private val firstRef: Ref.ObjectRef<*>, private val category: StyleCategory, private val secondRef: Ref.ObjectRef<*>, private val thirdRef: Ref.ObjectRef<*>, private val firstFlag: Ref.BooleanRef, private val fourthRef: Ref.ObjectRef<*>, private val secondFlag: Ref.BooleanRef, private val firstLayout: LinearLayout, private val secondLayout: LinearLayout, private val activity: MainActivity, private val project: MovieProject, private val map: Map<*, *>, private val imageView: ImageView, private val fifthRef: Ref.ObjectRef<*>, private val sixthRef: Ref.ObjectRef<*>, private val seventhRef: Ref.ObjectRef<*>, private val eighthRef: Ref.ObjectRef<*>, private val ninthRef: Ref.ObjectRef<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // The many same-typed Refs mean a swapped argument still compiles but mixes up state.
        return MainActivity.chooseStyleCategory(this.firstRef, this.category, this.secondRef, this.thirdRef, this.firstFlag, this.fourthRef, this.secondFlag, this.firstLayout, this.secondLayout, this.activity, this.project, this.map, this.imageView, this.fifthRef, this.sixthRef, this.seventhRef, this.eighthRef, this.ninthRef);
    }
}
