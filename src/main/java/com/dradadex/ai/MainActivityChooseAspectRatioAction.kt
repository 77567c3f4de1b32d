package com.dradadex.ai

import kotlin.jvm.internal.Ref

/**
 * Ref holders are shared, not copied, so writes made through them in chooseAspectRatio are seen by
 * every other holder.
 */
class MainActivityChooseAspectRatioAction(
    val ref0: Ref.ObjectRef<*>,
    val ratio: VideoAspectRatio,
    val ref1: Ref.ObjectRef<*>,
    val ref2: Ref.ObjectRef<*>,
    val map0: Map<*, *>,
    val map1: Map<*, *>,
    val map2: Map<*, *>,
    val activity: MainActivity,
    val ref3: Ref.ObjectRef<*>,
    val ref4: Ref.ObjectRef<*>,
    val ref5: Ref.ObjectRef<*>,
    val ref6: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * Arguments are passed by position, so reordering same-typed fields without matching
         * chooseAspectRatio compiles but swaps Refs or maps.
         */
        override fun invoke(): Any? = MainActivity.chooseAspectRatio(ref0, ratio, ref1, ref2, map0, map1, map2, activity, ref3, ref4, ref5, ref6)
    }
