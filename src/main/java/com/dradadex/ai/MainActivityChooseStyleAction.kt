package com.dradadex.ai

import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityChooseStyleAction(private val firstRef: Ref.ObjectRef<*>, private val style: FilmStyle, private val secondRef: Ref.ObjectRef<*>, private val firstFlag: Ref.BooleanRef, private val thirdRef: Ref.ObjectRef<*>, private val secondFlag: Ref.BooleanRef, private val firstLayout: LinearLayout, private val secondLayout: LinearLayout, private val activity: MainActivity, private val fourthRef: Ref.ObjectRef<*>, private val map: Map<*, *>, private val imageView: ImageView, private val fifthRef: Ref.ObjectRef<*>, private val sixthRef: Ref.ObjectRef<*>, private val seventhRef: Ref.ObjectRef<*>, private val eighthRef: Ref.ObjectRef<*>, private val ninthRef: Ref.ObjectRef<*>, private val project: MovieProject) : Function0<Any?> {
    override fun invoke(): Any? {
        // Unlike the chooseStyleCategory call, project comes last here. Keep each position matched to
        // chooseStyle's own parameter order, since its Refs share one type.
        return MainActivity.chooseStyle(this.firstRef, this.style, this.secondRef, this.firstFlag, this.thirdRef, this.secondFlag, this.firstLayout, this.secondLayout, this.activity, this.fourthRef, this.map, this.imageView, this.fifthRef, this.sixthRef, this.seventhRef, this.eighthRef, this.ninthRef, this.project);
    }
}
