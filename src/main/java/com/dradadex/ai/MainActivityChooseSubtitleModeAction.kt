/*
 * Binds one VideoSubtitleMode value and eleven other captured values into a no-argument function
 * that calls chooseSubtitleMode each time it is invoked.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityChooseSubtitleModeAction(
    val chosenMode: Ref.ObjectRef<*>,
    val mode: VideoSubtitleMode,
    val resolution: Ref.ObjectRef<*>,
    val resolutions: Map<*, *>,
    val ratios: Map<*, *>,
    val subtitles: Map<*, *>,
    val activity: MainActivity,
    val ratio: Ref.ObjectRef<*>,
    val font: Ref.ObjectRef<*>,
    val fontChips: Ref.ObjectRef<*>,
    val spec: Ref.ObjectRef<*>,
    val project: Ref.ObjectRef<*>
) : () -> Any? {
        /**
         * mode is fixed per instance, while chosenMode is a box that several instances may hold in
         * common.
         */
        override fun invoke(): Any? = MainActivity.chooseSubtitleMode(chosenMode, mode, resolution, resolutions, ratios, subtitles, activity, ratio, font, fontChips, spec, project)
    }
