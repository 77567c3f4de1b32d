package com.dradadex.ai

import kotlin.jvm.internal.Ref

/**
 * Ref holders are shared, not copied, so writes made through them in chooseAspectRatio are seen by
 * every other holder.
 */
class MainActivityChooseAspectRatioAction(
    val chosenRatio: Ref.ObjectRef<*>,
    val ratio: VideoAspectRatio,
    val resolution: Ref.ObjectRef<*>,
    val mode: Ref.ObjectRef<*>,
    val resolutions: Map<*, *>,
    val ratios: Map<*, *>,
    val subtitles: Map<*, *>,
    val activity: MainActivity,
    val font: Ref.ObjectRef<*>,
    val fontChips: Ref.ObjectRef<*>,
    val spec: Ref.ObjectRef<*>,
    val project: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * Arguments are passed by position, so reordering same-typed fields without matching
         * chooseAspectRatio compiles but swaps Refs or maps.
         */
        override fun invoke(): Any? = MainActivity.chooseAspectRatio(chosenRatio, ratio, resolution, mode, resolutions, ratios, subtitles, activity, font, fontChips, spec, project)
    }
