/*
 * Adapts a one-argument String callback to chooseSubtitleFont. It supplies eleven values fixed at
 * construction and passes the incoming text as the last argument.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityChooseSubtitleFontCallback(private val activity: MainActivity, private val font: Ref.ObjectRef<*>, private val resolution: Ref.ObjectRef<*>, private val ratio: Ref.ObjectRef<*>, private val resolutions: Map<*, *>, private val ratios: Map<*, *>, private val subtitles: Map<*, *>, private val mode: Ref.ObjectRef<*>, private val fontChips: Ref.ObjectRef<*>, private val spec: Ref.ObjectRef<*>, private val project: Ref.ObjectRef<*>) : Function1<String, Any?> {
    override fun invoke(text: String): Any? {
        // The Ref boxes are passed as boxes, so the callee sees whatever they hold at call time.
        // The result comes back unchanged.
        return MainActivity.chooseSubtitleFont(this.activity, this.font, this.resolution, this.ratio, this.resolutions, this.ratios, this.subtitles, this.mode, this.fontChips, this.spec, this.project, text);
    }
}
