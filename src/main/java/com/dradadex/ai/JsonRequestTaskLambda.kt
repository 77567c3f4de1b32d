/*
 * Holds seven values and no Ref holders, so every invoke passes the same arguments to
 * MainActivity.runJsonRequestTask. The JSONObject and the two callbacks are shared, not copied.
 */
package com.dradadex.ai

import org.json.JSONObject

/** Forwards its captured request state to [MainActivity.runJsonRequestTask]. */
class JsonRequestTaskLambda(
  val index: Int,
  val activity: MainActivity,
  val text: String,
  val time: Long,
  val json: JSONObject,
  val onSuccess: Function1<*, *>,
  val onFailure: Function1<*, *>
) : Function0<Any?> {
  override fun invoke(): Any? = MainActivity.runJsonRequestTask(
    index,
    activity,
    text,
    time,
    json,
    onSuccess,
    onFailure
  )
}
