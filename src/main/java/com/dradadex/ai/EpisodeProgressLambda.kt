/*
 * Wraps a call to MainActivity.runEpisodeProgress in a no-argument function. It holds the same
 * thirteen values as EpisodeFrameProgressLambda but puts jobId first. Through the Ref cells, the
 * progress step shares job id, state, dialog, counter and error with other code that holds them.
 */
package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards its captured progress state to [MainActivity.runEpisodeProgress]. */
class EpisodeProgressLambda(
  val jobId: Ref.ObjectRef<*>,
  val flag: Ref.BooleanRef,
  val activity: MainActivity,
  val jobState: Ref.ObjectRef<*>,
  val progressDialog: Ref.ObjectRef<*>,
  val label: TextView,
  val progress: ProgressBar,
  val counter: Ref.IntRef,
  val frame: FrameLayout,
  val project: MovieProject,
  val episode: FilmEpisode,
  val requestError: Ref.ObjectRef<*>,
  val status: TextView
) : Function0<Any?> {
  /**
   * The handler's return value is returned unchanged.
   */
  override fun invoke(): Any? = MainActivity.runEpisodeProgress(jobId, flag, activity, jobState, progressDialog, label, progress, counter, frame, project, episode, requestError, status)
}
