package com.dradadex.ai

import android.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Forwards a JSON result and its captured state to [MainActivity.onEpisodeJsonResult]. */
class EpisodeJsonResultLambda(
  val name: String,
  val activity: MainActivity,
  val project: MovieProject,
  val episode: FilmEpisode,
  val names: Set<*>,
  val flag: Ref.BooleanRef,
  val message: String,
  val dialog: AlertDialog,
  val counter: Ref.IntRef,
  val otherFlag: Ref.BooleanRef
) : Function1<Any?, Any?> {
  /**
   * A null or non-JSONObject response throws at the cast. dialog is a platform AlertDialog here,
   * unlike the DradaDexDialog that the other lambdas forward.
   */
  override fun invoke(response: Any?): Any? = MainActivity.onEpisodeJsonResult(
    name,
    activity,
    project,
    episode,
    names,
    flag,
    message,
    dialog,
    counter,
    otherFlag,
    response as JSONObject
  )
}
