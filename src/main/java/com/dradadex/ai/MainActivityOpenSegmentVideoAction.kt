/*
 * Holds nine values, three of them ObjectRef boxes and one a Boolean box named busy. On invoke it
 * passes them in declared order to openSegmentVideo for one episode, project and segment.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityOpenSegmentVideoAction(
    segments: Ref.ObjectRef<*>,
    host: Ref.ObjectRef<*>,
    episode: FilmEpisode,
    activity: MainActivity,
    project: MovieProject,
    segment: FilmSegment,
    status: Ref.ObjectRef<*>,
    action: String,
    busy: Ref.BooleanRef
) : Function0<Any?> {
    @JvmField val segments: Ref.ObjectRef<*>
    @JvmField val host: Ref.ObjectRef<*>
    @JvmField val episode: FilmEpisode
    @JvmField val activity: MainActivity
    @JvmField val project: MovieProject
    @JvmField val segment: FilmSegment
    @JvmField val status: Ref.ObjectRef<*>
    @JvmField val action: String
    @JvmField val busy: Ref.BooleanRef

    init {
        this.segments = segments
        this.host = host
        this.episode = episode
        this.activity = activity
        this.project = project
        this.segment = segment
        this.status = status
        this.action = action
        this.busy = busy
    }

    override fun invoke(): Any? {
        // action is a String fixed at construction, whereas segments, host, status and busy are
        // boxes read at call time. One instance can therefore be invoked repeatedly against
        // changing state.
        return MainActivity.openSegmentVideo(this.segments, this.host, this.episode, this.activity, this.project, this.segment, this.status, this.action, this.busy)
    }
}
