/*
 * Bundles eleven values fixed at construction into a one-argument function. The Ref fields are
 * mutable holders, so the handler can see and change state that other code holding the same Ref
 * objects also uses.
 */
package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Forwards a JSON result and its captured state to [MainActivity.onDialogJsonResult]. */
class DialogJsonResultLambda(
  val flag: Ref.BooleanRef,
  val label: TextView,
  val dialog: DradaDexDialog,
  val activity: MainActivity,
  val text: String,
  val names: Set<*>,
  val items: List<*>,
  val layout: LinearLayout,
  val failureMessages: Ref.ObjectRef<*>,
  val otherFlag: Ref.BooleanRef,
  val reload: Ref.ObjectRef<*>
) : Function1<Any?, Any?> {
  /**
   * The response is cast before the call, so a null or non-JSONObject argument throws here and the
   * handler never runs. On success, the handler's return value is passed back as is.
   */
  override fun invoke(response: Any?): Any? = MainActivity.onDialogJsonResult(
    flag,
    label,
    dialog,
    activity,
    text,
    names,
    items,
    layout,
    failureMessages,
    otherFlag,
    reload,
    response as JSONObject
  )
}
