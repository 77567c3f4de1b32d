package com.dradadex.ai

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/*
 * The request pipeline every screen uses. sendAction starts resendRequest,
 * which posts {action, payload} through JsonRequestTaskLambda (runJsonRequestTask) on a worker
 * thread. An expired-session answer refreshes the access key once (MainActivityAccessKeyRefreshedCallback,
 * onAccessKeyRefreshed) and sends again; job ids in the answer are followed through JobUpdateLambda
 * (onJobUpdate) until every job reaches a terminal status. Callbacks run on the main thread.
 */

/** The source text of the answer the backend gives an expired or unknown access key. */
internal const val SESSION_EXPIRED = "登录已失效，请重新登录"

private const val JOB_POLL_MILLIS = 1_000L
private const val JOB_TIMEOUT_MILLIS = 15 * 60_000L
private val worker = Executors.newCachedThreadPool()
private val main = Handler(Looper.getMainLooper())
private val http = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
private val jsonType = "application/json; charset=utf-8".toMediaType()

@Suppress("UNCHECKED_CAST")
internal fun Function1<*, *>.call(value: Any?) = (this as (Any?) -> Any?).invoke(value)

@Suppress("UNCHECKED_CAST")
internal fun <T> Ref.ObjectRef<*>.set(value: T) {
    (this as Ref.ObjectRef<T>).element = value
}

@Suppress("UNCHECKED_CAST")
internal fun <T> Ref.ObjectRef<*>.get(): T = element as T

internal fun <T> cell(value: T) = Ref.ObjectRef<T>().apply { element = value }

/**
 * Sends one action. onSuccess gets the answer's result; where the answer names jobs, it comes
 * once they all succeed, with their final states under "jobs". onUpdate sees every job update
 * before that; onFailure gets text ready to show.
 */
internal fun MainActivity.sendAction(
    action: String,
    payload: JSONObject = JSONObject(),
    onFailure: (String) -> Unit = ::showMessage,
    onUpdate: (MainActivity.JobUpdate) -> Unit = {},
    onSuccess: (JSONObject) -> Unit,
) {
    MainActivityResendRequestAction(
        this, action, Ref.BooleanRef(), payload, Ref.IntRef(), diagnostics, Ref.ObjectRef<Set<String>>(),
        Ref.ObjectRef<JSONObject>(), System.currentTimeMillis(), onSuccess, onFailure,
        onUpdate,
    ).run()
}

/**
 * Sends the request again after a refreshed key: attempts counts the sends, settled is set once
 * the request has settled, pendingJobs holds the pending job ids and acceptedAnswer the accepted answer.
 */
internal fun MainActivity.Companion.resendRequest(
    activity: MainActivity,
    action: String,
    settled: Ref.BooleanRef,
    payload: Any?,
    attempts: Ref.IntRef,
    diagnostics: SupportDiagnostics,
    pendingJobs: Ref.ObjectRef<*>,
    acceptedAnswer: Ref.ObjectRef<*>,
    firstSentAt: Long,
    onSuccess: Function1<*, *>,
    onFailure: Function1<*, *>,
    onUpdate: Function1<*, *>,
) {
    if (settled.element) return
    attempts.element += 1
    val fail = { message: String ->
        if (!settled.element) {
            settled.element = true
            onFailure.call(AppI18n.userVisibleMessage(activity, message))
        }
    }
    val answered = { response: JSONObject ->
        val jobs = AiGenerationActions.jobIds(response)
        if (jobs.isEmpty()) {
            settled.element = true
            onSuccess.call(resultOf(response))
        } else {
            pendingJobs.set(jobs)
            acceptedAnswer.set(response)
            activity.followJobs(
                JobUpdateLambda(
                    Ref.IntRef(), diagnostics, action, activity, pendingJobs, acceptedAnswer, firstSentAt + JOB_TIMEOUT_MILLIS,
                    onSuccess, onFailure, settled, onUpdate, payload,
                ),
            )
        }
    }
    val sentKey = activity.session.accessKey
    val failed = { message: String ->
        val refreshKey = activity.session.refreshKey
        if (message == SESSION_EXPIRED && attempts.element == 1 && refreshKey.isNotBlank()) {
            val resume = MainActivityAccessKeyRefreshedCallback(
                onSuccess, settled, activity, action, payload ?: JSONObject(), attempts, pendingJobs,
                acceptedAnswer, diagnostics, firstSentAt, onFailure, onUpdate,
            )
            // A refresh since this request was sent has already given a new key: send again with it.
            if (activity.session.accessKey != sentKey) resume.invoke(MainActivity.AccessKeyRefreshResult(activity.session.accessKey, refreshKey))
            else activity.refreshAccessKey(refreshKey, resume)
        } else {
            if (message == SESSION_EXPIRED && activity.session.accessKey.isNotBlank()) activity.signOut(AppI18n.userVisibleMessage(activity, message))
            fail(message)
        }
    }
    val body = JSONObject().put("action", action).put("payload", payload ?: JSONObject())
    val task = JsonRequestTaskLambda(attempts.element, activity, action, firstSentAt, body, answered, failed)
    worker.execute { task.invoke() }
}

/**
 * Posts one request body to {origin}/api/mobile/actions with the access key, records it, and
 * calls onSuccess with the answer or onFailure with its message on the main thread.
 */
internal fun MainActivity.Companion.runJsonRequestTask(
    attempt: Int,
    activity: MainActivity,
    action: String,
    firstSentAt: Long,
    body: JSONObject,
    onSuccess: Function1<*, *>,
    onFailure: Function1<*, *>,
) {
    val started = System.currentTimeMillis()
    val request = Request.Builder()
        .url(activity.backendAbsoluteUrl("/api/mobile/actions"))
        .header("Authorization", "Bearer ${activity.session.accessKey}")
        .post(body.toString().toRequestBody(jsonType))
        .build()
    val (status, answer) = runCatching {
        http.newCall(request).execute().use { response ->
            response.code to runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrNull()
        }
    }.getOrElse { 0 to JSONObject().put("error", it.message ?: "network") }
    activity.diagnostics.record(
        "api.$action",
        status,
        JSONObject().put("attempt", attempt).put("ms", System.currentTimeMillis() - started).put("sinceStart", started - firstSentAt),
    )
    main.post {
        when {
            status == 401 -> onFailure.call(SESSION_EXPIRED)
            status in 200..299 && answer != null && answer.optBoolean("ok", true) -> onSuccess.call(answer)
            else -> onFailure.call(answer?.optString("error")?.takeIf(String::isNotBlank) ?: answer?.optString("message") ?: "HTTP $status")
        }
    }
}

/** Resumes the request with the refreshed key, or ends the session when no key came back; keys that come after a sign-out are dropped. */
internal fun MainActivity.Companion.onAccessKeyRefreshed(
    onSuccess: Function1<*, *>,
    settled: Ref.BooleanRef,
    activity: MainActivity,
    action: String,
    payload: Any,
    attempts: Ref.IntRef,
    pendingJobs: Ref.ObjectRef<*>,
    acceptedAnswer: Ref.ObjectRef<*>,
    diagnostics: SupportDiagnostics,
    firstSentAt: Long,
    onFailure: Function1<*, *>,
    onUpdate: Function1<*, *>,
    result: MainActivity.AccessKeyRefreshResult?,
) {
    val signedIn = activity.session.accessKey.isNotBlank()
    if (result == null || !signedIn) {
        val message = AppI18n.userVisibleMessage(activity, SESSION_EXPIRED)
        if (signedIn) activity.signOut(message)
        settled.element = true
        onFailure.call(message)
        return
    }
    activity.session.store(result.accessKey, result.refreshKey)
    MainActivityResendRequestAction(
        activity, action, settled, payload, attempts, diagnostics, pendingJobs, acceptedAnswer, firstSentAt,
        onSuccess, onFailure,
        onUpdate,
    ).run()
}

/**
 * Takes one job's update: a failure settles the request, the last success settles it with every
 * job's final state, and anything else is passed to onUpdate as progress.
 */
internal fun MainActivity.Companion.onJobUpdate(
    polls: Ref.IntRef,
    diagnostics: SupportDiagnostics,
    action: String,
    activity: MainActivity,
    pendingJobs: Ref.ObjectRef<*>,
    acceptedAnswer: Ref.ObjectRef<*>,
    deadline: Long,
    onSuccess: Function1<*, *>,
    onFailure: Function1<*, *>,
    settled: Ref.BooleanRef,
    onUpdate: Function1<*, *>,
    payload: Any?,
    update: MainActivity.JobUpdate,
) {
    if (settled.element) return
    val pending = (pendingJobs.element as? Set<*>).orEmpty()
    if (update.id !in pending) return
    val accepted = acceptedAnswer.element as? JSONObject ?: JSONObject()
    val finished = accepted.optJSONArray("jobs") ?: JSONArray().also { accepted.put("jobs", it) }
    if (update.status !in AiGenerationActions.terminalStatuses) {
        onUpdate.call(update)
        return
    }
    pendingJobs.set(pending - update.id)
    finished.put(update.job)
    diagnostics.record("job.$action", metadata = JSONObject().put("jobId", update.id).put("status", update.status).put("polls", polls.element))
    activity.notifyJobOutcome(action, update.id, update.status, update.error)
    if (update.status != "succeeded") {
        settled.element = true
        onFailure.call(AppI18n.userVisibleMessage(activity, update.error.ifBlank { "任务失败" }))
    } else if (pending.size == 1) {
        settled.element = true
        onSuccess.call(resultOf(accepted).put("jobs", finished))
    } else {
        onUpdate.call(update)
    }
}

private fun resultOf(response: JSONObject): JSONObject =
    response.optJSONObject("result") ?: JSONObject().put("value", response.opt("result"))

/** Polls job.status for the pending jobs of one request until it settles or times out. */
private fun MainActivity.followJobs(update: JobUpdateLambda) {
    if (update.flag.element || isDestroyed) return
    if (System.currentTimeMillis() > update.timeout) {
        update.flag.element = true
        update.onFailure.call(AppI18n.t(this, "任务等待超时，请稍后查看结果"))
        return
    }
    update.counter.element += 1
    val ids = JSONArray((update.pendingJobs.element as? Set<*>).orEmpty().toList())
    sendAction("job.status", JSONObject().put("jobIds", ids), onFailure = { message ->
        update.flag.element = true
        update.onFailure.call(message)
    }) { result ->
        val jobs = result.optJSONArray("jobs") ?: JSONArray()
        for (index in 0 until jobs.length()) update.invoke(MainActivity.JobUpdate(jobs.optJSONObject(index) ?: continue))
        if (!update.flag.element) main.postDelayed({ followJobs(update) }, JOB_POLL_MILLIS)
    }
}

/** The requests waiting on the refresh in flight, by the refresh key it spends; a key is spent once. */
private val refreshWaiters = HashMap<String, MutableList<(MainActivity.AccessKeyRefreshResult?) -> Any?>>()

/** Asks for a new access key with the refresh key, once for all that ask meanwhile; done gets null when none comes back. */
private fun MainActivity.refreshAccessKey(refreshKey: String, done: (MainActivity.AccessKeyRefreshResult?) -> Any?) {
    refreshWaiters[refreshKey]?.let { it += done; return }
    refreshWaiters[refreshKey] = mutableListOf(done)
    val finish = { result: MainActivity.AccessKeyRefreshResult? -> refreshWaiters.remove(refreshKey).orEmpty().forEach { it(result) } }
    val body = JSONObject().put("action", "auth.refresh").put("payload", JSONObject().put("refreshKey", refreshKey))
    val answered = { response: JSONObject ->
        val result = response.optJSONObject("result")
        val access = result?.optString("accessKey").orEmpty()
        finish(if (access.isBlank()) null else MainActivity.AccessKeyRefreshResult(access, result?.optString("refreshKey").orEmpty().ifBlank { refreshKey }))
    }
    val task = JsonRequestTaskLambda(1, this, "auth.refresh", System.currentTimeMillis(), body, answered, { _: String -> finish(null) })
    worker.execute { task.invoke() }
}
