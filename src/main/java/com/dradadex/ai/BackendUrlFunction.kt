/*
 * Wraps MainActivity.backendAbsoluteUrl as a one-argument function bound to a given receiver, so
 * it can be passed wherever a String-taking function is expected.
 */
package com.dradadex.ai

import kotlin.jvm.internal.FunctionReferenceImpl

internal class BackendUrlFunction(
    receiver: Any,
) : FunctionReferenceImpl(
        1,
        receiver,
        MainActivity::class.java,
        "backendAbsoluteUrl",
        "backendAbsoluteUrl(Ljava/lang/String;)Ljava/lang/String;",
        0,
    ),
    Function1<String, Any?> {
    /**
     * The receiver must be a MainActivity, or the cast throws ClassCastException.
     */
    override fun invoke(url: String): String = (receiver as MainActivity).backendAbsoluteUrl(url)
}
