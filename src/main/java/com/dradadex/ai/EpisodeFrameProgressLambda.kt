/*
 * Packs thirteen values into a no-argument function that runs
 * MainActivity.runEpisodeFrameProgress, so the step can be stored and invoked later with the same
 * views and shared job cells. It carries the same values as EpisodeProgressLambda, and as
 * EpisodeDialogClickListener minus text, but passes them in its own order.
 */
package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards its captured progress state to [MainActivity.runEpisodeFrameProgress]. */
class EpisodeFrameProgressLambda(
  val flag: Ref.BooleanRef,
  val frame: FrameLayout,
  val counter: Ref.IntRef,
  val progress: ProgressBar,
  val label: TextView,
  val activity: MainActivity,
  val project: MovieProject,
  val episode: FilmEpisode,
  val jobId: Ref.ObjectRef<*>,
  val jobState: Ref.ObjectRef<*>,
  val progressDialog: Ref.ObjectRef<*>,
  val requestError: Ref.ObjectRef<*>,
  val status: TextView
) : Function0<Any?> {
  /**
   * Arguments follow constructor order. The Ref cells are read at call time, so repeated invokes
   * see the current job id, state and counter.
   */
  override fun invoke(): Any? = MainActivity.runEpisodeFrameProgress(
    flag,
    frame,
    counter,
    progress,
    label,
    activity,
    project,
    episode,
    jobId,
    jobState,
    progressDialog,
    requestError,
    status
  )
}
