package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityNextOrdersPageAction(
    val ref0: Ref.ObjectRef<*>,
    val flag0: Ref.BooleanRef,
    val ref1: Ref.ObjectRef<*>,
    val activity: MainActivity,
    val flag1: Ref.BooleanRef
) : () -> Any? {
        /**
         * flag0 and flag1 are shared, so results written through them outlive this call.
         */
        override fun invoke(): Any? = MainActivity.loadNextOrdersPage(ref0, flag0, ref1, activity, flag1)
    }
