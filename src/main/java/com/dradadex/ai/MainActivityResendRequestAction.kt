/*
 * Wraps a call to MainActivity.resendRequest as a Runnable. The Ref arguments are passed as cells,
 * so each run reads and updates their elements as they stand at that moment.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityResendRequestAction(val activity: MainActivity, val text: String, val flag: Ref.BooleanRef, val value: Any?, val counter: Ref.IntRef, val diagnostics: SupportDiagnostics, val pendingJobs: Ref.ObjectRef<*>, val acceptedAnswer: Ref.ObjectRef<*>, val time: Long, val onSuccess: Function1<*, *>, val onFailure: Function1<*, *>, val onUpdate: Function1<*, *>): java.lang.Runnable  {
   override fun run() {
      MainActivity.resendRequest(activity, text, flag, value, counter, diagnostics, pendingJobs, acceptedAnswer, time, onSuccess, onFailure, onUpdate)
      return
   }
}
