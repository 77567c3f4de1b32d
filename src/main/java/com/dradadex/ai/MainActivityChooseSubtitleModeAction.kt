package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityChooseSubtitleModeAction(
    val ref0: Ref.ObjectRef<*>,
    val mode: VideoSubtitleMode,
    val ref1: Ref.ObjectRef<*>,
    val map0: Map<*, *>,
    val map1: Map<*, *>,
    val map2: Map<*, *>,
    val activity: MainActivity,
    val ref2: Ref.ObjectRef<*>,
    val ref3: Ref.ObjectRef<*>,
    val ref4: Ref.ObjectRef<*>,
    val ref5: Ref.ObjectRef<*>,
    val ref6: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * Takes no arguments, so every input comes from captured fields; swapping two same-typed
         * Refs still compiles.
         */
        override fun invoke(): Any? = MainActivity.chooseSubtitleMode(ref0, mode, ref1, map0, map1, map2, activity, ref2, ref3, ref4, ref5, ref6)
    }
