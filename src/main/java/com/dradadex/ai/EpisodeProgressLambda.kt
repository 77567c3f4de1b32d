package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards its captured progress state to [MainActivity.runEpisodeProgress]. */
class EpisodeProgressLambda(
  val firstRef: Ref.ObjectRef<*>,
  val flag: Ref.BooleanRef,
  val activity: MainActivity,
  val secondRef: Ref.ObjectRef<*>,
  val thirdRef: Ref.ObjectRef<*>,
  val label: TextView,
  val progress: ProgressBar,
  val counter: Ref.IntRef,
  val frame: FrameLayout,
  val project: MovieProject,
  val episode: FilmEpisode,
  val fourthRef: Ref.ObjectRef<*>,
  val status: TextView
) : Function0<Any?> {
  /**
   * The argument order differs from ProjectProgressLambda: label comes before progress here, and
   * episode is added. Keep it matched to runEpisodeProgress.
   */
  override fun invoke(): Any? = MainActivity.runEpisodeProgress(firstRef, flag, activity, secondRef, thirdRef, label, progress, counter, frame, project, episode, fourthRef, status)
}
