/*
 * Binds one VideoResolution choice to a no-argument action: each invoke calls
 * MainActivity.chooseResolution with that value and the shared settings state. The Ref fields are
 * boxes shared with the code that built the action, so writes through them are seen there, and the
 * maps are held by reference.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityChooseResolutionAction(
    resolution: Ref.ObjectRef<*>,
    value: VideoResolution,
    ratio: Ref.ObjectRef<*>,
    mode: Ref.ObjectRef<*>,
    resolutions: Map<*, *>,
    ratios: Map<*, *>,
    subtitles: Map<*, *>,
    activity: MainActivity,
    font: Ref.ObjectRef<*>,
    fontChips: Ref.ObjectRef<*>,
    spec: Ref.ObjectRef<*>,
    project: Ref.ObjectRef<*>
) : Function0<Any?> {
    @JvmField val resolution: Ref.ObjectRef<*>
    @JvmField val value: VideoResolution
    @JvmField val ratio: Ref.ObjectRef<*>
    @JvmField val mode: Ref.ObjectRef<*>
    @JvmField val resolutions: Map<*, *>
    @JvmField val ratios: Map<*, *>
    @JvmField val subtitles: Map<*, *>
    @JvmField val activity: MainActivity
    @JvmField val font: Ref.ObjectRef<*>
    @JvmField val fontChips: Ref.ObjectRef<*>
    @JvmField val spec: Ref.ObjectRef<*>
    @JvmField val project: Ref.ObjectRef<*>

    init {
        this.resolution = resolution
        this.value = value
        this.ratio = ratio
        this.mode = mode
        this.resolutions = resolutions
        this.ratios = ratios
        this.subtitles = subtitles
        this.activity = activity
        this.font = font
        this.fontChips = fontChips
        this.spec = spec
        this.project = project
    }

    override fun invoke(): Any? {
        // Fields go by position in the order chooseResolution declares; swapping two same-typed
        // Refs or maps would still compile.
        return MainActivity.chooseResolution(this.resolution, this.value, this.ratio, this.mode, this.resolutions, this.ratios, this.subtitles, this.activity, this.font, this.fontChips, this.spec, this.project)
    }
}
