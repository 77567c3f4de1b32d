/*
 * Turns a JSON response into a call to MainActivity.onProjectJsonResult along with eleven captured
 * values. Among them are a no-argument onDone callback and Ref cells for candidates, counter,
 * query and importing id, which are shared with other code holding the same Refs.
 */
package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Forwards a JSON result and its captured state to [MainActivity.onProjectJsonResult]. */
class ProjectJsonResultLambda(
  val items: List<*>,
  val candidates: Ref.ObjectRef<*>,
  val activity: MainActivity,
  val project: MovieProject,
  val layout: LinearLayout,
  val label: TextView,
  val counter: Ref.IntRef,
  val query: Ref.ObjectRef<*>,
  val importingId: Ref.ObjectRef<*>,
  val dialog: DradaDexDialog,
  val onDone: Function0<*>
) : Function1<Any?, Any?> {
  /**
   * A null or non-JSONObject response throws at the cast, so in that case the handler is never
   * called and onDone is never passed on.
   */
  override fun invoke(response: Any?): Any? = MainActivity.onProjectJsonResult(
    items,
    candidates,
    activity,
    project,
    layout,
    label,
    counter,
    query,
    importingId,
    dialog,
    onDone,
    response as JSONObject
  )
}
