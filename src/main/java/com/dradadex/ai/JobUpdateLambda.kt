/*
 * Fixes twelve values, including three callbacks and a timeout, into a one-argument function that
 * forwards each job update to MainActivity.onJobUpdate. The callbacks and payload are passed as
 * given, and the handler decides how they are used.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

/** Forwards a job update and its captured state to [MainActivity.onJobUpdate]. */
class JobUpdateLambda(
  val counter: Ref.IntRef,
  val diagnostics: SupportDiagnostics,
  val text: String,
  val activity: MainActivity,
  val pendingJobs: Ref.ObjectRef<*>,
  val acceptedAnswer: Ref.ObjectRef<*>,
  val timeout: Long,
  val onSuccess: Function1<*, *>,
  val onFailure: Function1<*, *>,
  val flag: Ref.BooleanRef,
  val onDone: Function1<*, *>,
  val payload: Any?
) : Function1<Any?, Any?> {
  /**
   * The update must be a MainActivity.JobUpdate. Any other argument, including null, makes the
   * cast throw before the handler is reached.
   */
  override fun invoke(update: Any?): Any? = MainActivity.onJobUpdate(
    counter,
    diagnostics,
    text,
    activity,
    pendingJobs,
    acceptedAnswer,
    timeout,
    onSuccess,
    onFailure,
    flag,
    onDone,
    payload,
    update as MainActivity.JobUpdate
  )
}
