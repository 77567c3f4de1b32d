package com.dradadex.ai

import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** The "Sign-in, sign-out and the request pipeline" job; its bodies come with that issue. */
private const val JOB = "Sign-in, sign-out and the request pipeline"

internal fun MainActivity.Companion.onJobUpdate(
    counter: Ref.IntRef,
    diagnostics: SupportDiagnostics,
    text: String,
    activity: MainActivity,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    timeout: Long,
    onSuccess: kotlin.jvm.functions.Function1<*, *>,
    onFailure: kotlin.jvm.functions.Function1<*, *>,
    flag: Ref.BooleanRef,
    onDone: kotlin.jvm.functions.Function1<*, *>,
    payload: Any?,
    update: MainActivity.JobUpdate,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runJsonRequestTask(
    index: Int,
    activity: MainActivity,
    text: String,
    time: Long,
    json: JSONObject,
    onSuccess: kotlin.jvm.functions.Function1<*, *>,
    onFailure: kotlin.jvm.functions.Function1<*, *>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onAccessKeyRefreshed(
    firstCallback: Function1<*, *>,
    flagRef: Ref.BooleanRef,
    activity: MainActivity,
    text: String,
    value: Any,
    intRef: Ref.IntRef,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    diagnostics: SupportDiagnostics,
    longValue: Long,
    secondCallback: Function1<*, *>,
    thirdCallback: Function1<*, *>,
    result: MainActivity.AccessKeyRefreshResult?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.projectRename(
    activity: MainActivity,
    text: String,
    flag: Ref.BooleanRef,
    value: Any?,
    counter: Ref.IntRef,
    diagnostics: SupportDiagnostics,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    time: Long,
    firstCallback: kotlin.jvm.functions.Function1<*, *>,
    secondCallback: kotlin.jvm.functions.Function1<*, *>,
    thirdCallback: kotlin.jvm.functions.Function1<*, *>,
): Unit = throw NotImplementedError(JOB)
