package com.dradadex.ai

import kotlin.jvm.internal.Ref

/**
 * No-argument callback. The String and the episode, project and segment references are fixed when
 * built. Only the ObjectRef cells and the BooleanRef carry later changes between the creator and
 * the handler.
 */
class MainActivityOpenSegmentVideoAction(
    objectRef: Ref.ObjectRef<*>,
    objectRef2: Ref.ObjectRef<*>,
    filmEpisode: FilmEpisode,
    mainActivity: MainActivity,
    movieProject: MovieProject,
    filmSegment: FilmSegment,
    objectRef3: Ref.ObjectRef<*>,
    str: String,
    booleanRef: Ref.BooleanRef
) : Function0<Any?> {
    @JvmField val `f$0`: Ref.ObjectRef<*>
    @JvmField val `f$1`: Ref.ObjectRef<*>
    @JvmField val `f$2`: FilmEpisode
    @JvmField val `f$3`: MainActivity
    @JvmField val `f$4`: MovieProject
    @JvmField val `f$5`: FilmSegment
    @JvmField val `f$6`: Ref.ObjectRef<*>
    @JvmField val `f$7`: String
    @JvmField val `f$8`: Ref.BooleanRef

    init {
        this.`f$0` = objectRef
        this.`f$1` = objectRef2
        this.`f$2` = filmEpisode
        this.`f$3` = mainActivity
        this.`f$4` = movieProject
        this.`f$5` = filmSegment
        this.`f$6` = objectRef3
        this.`f$7` = str
        this.`f$8` = booleanRef
    }

    override fun invoke(): Any? {
        return MainActivity.openSegmentVideo(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`)
    }
}
