package com.dradadex.ai

import kotlin.jvm.internal.Ref

/** Holds the captured values and passes them, with the refresh result, to [MainActivity.onAccessKeyRefreshed]. */
class MainActivityAccessKeyRefreshedCallback(
    @JvmField val firstCallback: Function1<*, *>,
    @JvmField val flagRef: Ref.BooleanRef,
    @JvmField val activity: MainActivity,
    @JvmField val text: String,
    @JvmField val value: Any,
    @JvmField val intRef: Ref.IntRef,
    @JvmField val firstRef: Ref.ObjectRef<*>,
    @JvmField val secondRef: Ref.ObjectRef<*>,
    @JvmField val diagnostics: SupportDiagnostics,
    @JvmField val longValue: Long,
    @JvmField val secondCallback: Function1<*, *>,
    @JvmField val thirdCallback: Function1<*, *>
) : Function1<MainActivity.AccessKeyRefreshResult?, Any?> {

    /**
     * The result may be null and is passed on unchecked as the last argument. Any null handling
     * belongs to the target.
     */
    override fun invoke(result: MainActivity.AccessKeyRefreshResult?): Any? {
        // The flag, int and object boxes are passed by reference, so the target's writes persist
        // across calls.
        return MainActivity.onAccessKeyRefreshed(firstCallback, flagRef, activity, text, value, intRef, firstRef, secondRef, diagnostics, longValue, secondCallback, thirdCallback, result)
    }
}
