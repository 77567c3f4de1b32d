/*
 * Captures nine values for one segment of an episode and runs MainActivity.runSegmentTask with
 * them on each invoke. segments, host and status are Ref cells, so each run reads their current
 * contents.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

/** Forwards its captured state to [MainActivity.runSegmentTask]. */
class SegmentTaskLambda(
  val segments: Ref.ObjectRef<*>,
  val host: Ref.ObjectRef<*>,
  val activity: MainActivity,
  val project: MovieProject,
  val episode: FilmEpisode,
  val status: Ref.ObjectRef<*>,
  val segment: FilmSegment,
  val text: String,
  val flag: Ref.BooleanRef
) : Function0<Any?> {
  override fun invoke(): Any? = MainActivity.runSegmentTask(
    segments,
    host,
    activity,
    project,
    episode,
    status,
    segment,
    text,
    flag
  )
}
