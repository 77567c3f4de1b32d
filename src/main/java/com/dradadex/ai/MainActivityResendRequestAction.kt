package com.dradadex.ai

import kotlin.jvm.internal.Ref

/**
 * time is a Long fixed at construction, so the rename gets that value rather than the moment run()
 * executes.
 */
class MainActivityResendRequestAction(val activity: MainActivity, val text: String, val flag: Ref.BooleanRef, val value: Any?, val counter: Ref.IntRef, val diagnostics: SupportDiagnostics, val firstRef: Ref.ObjectRef<*>, val secondRef: Ref.ObjectRef<*>, val time: Long, val firstCallback: Function1<*, *>, val secondCallback: Function1<*, *>, val thirdCallback: Function1<*, *>): java.lang.Runnable  {
   override fun run() {
      MainActivity.resendRequest(activity, text, flag, value, counter, diagnostics, firstRef, secondRef, time, firstCallback, secondCallback, thirdCallback)
      return
   }
}
