package com.dradadex.ai

import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * No-argument callback. The three ObjectRef cells are shared holders, so the handler sees values
 * set after construction, and any it replaces are seen by the creator.
 */
class MainActivityLoadEpisodeFormAction(
    objectRef: Ref.ObjectRef<*>,
    mainActivity: MainActivity,
    objectRef2: Ref.ObjectRef<*>,
    objectRef3: Ref.ObjectRef<*>,
    textView: TextView,
    movieProject: MovieProject,
    filmEpisode: FilmEpisode
) : Function0<Any?> {
    @JvmField val `f$0`: Ref.ObjectRef<*>
    @JvmField val `f$1`: MainActivity
    @JvmField val `f$2`: Ref.ObjectRef<*>
    @JvmField val `f$3`: Ref.ObjectRef<*>
    @JvmField val `f$4`: TextView
    @JvmField val `f$5`: MovieProject
    @JvmField val `f$6`: FilmEpisode

    init {
        this.`f$0` = objectRef
        this.`f$1` = mainActivity
        this.`f$2` = objectRef2
        this.`f$3` = objectRef3
        this.`f$4` = textView
        this.`f$5` = movieProject
        this.`f$6` = filmEpisode
    }

    override fun invoke(): Any? {
        return MainActivity.loadEpisodeForm(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }
}
