/*
 * Adapts MainActivity.onAccessKeyRefreshed to a one-argument function that takes the nullable
 * refresh result. settled, attempts, pendingJobs and acceptedAnswer are Ref boxes, so any change
 * made through them is shared with the code that built the callback and with later calls.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

/** Holds the captured values and passes them, with the refresh result, to [MainActivity.onAccessKeyRefreshed]. */
class MainActivityAccessKeyRefreshedCallback(
    @JvmField val onSuccess: Function1<*, *>,
    @JvmField val settled: Ref.BooleanRef,
    @JvmField val activity: MainActivity,
    @JvmField val text: String,
    @JvmField val value: Any,
    @JvmField val attempts: Ref.IntRef,
    @JvmField val pendingJobs: Ref.ObjectRef<*>,
    @JvmField val acceptedAnswer: Ref.ObjectRef<*>,
    @JvmField val diagnostics: SupportDiagnostics,
    @JvmField val firstSentAt: Long,
    @JvmField val onFailure: Function1<*, *>,
    @JvmField val onUpdate: Function1<*, *>
) : Function1<MainActivity.AccessKeyRefreshResult?, Any?> {

    override fun invoke(result: MainActivity.AccessKeyRefreshResult?): Any? {
        // A null result is forwarded unchecked, and whatever onAccessKeyRefreshed returns becomes
        // this call's result.
        return MainActivity.onAccessKeyRefreshed(onSuccess, settled, activity, text, value, attempts, pendingJobs, acceptedAnswer, diagnostics, firstSentAt, onFailure, onUpdate, result)
    }
}
