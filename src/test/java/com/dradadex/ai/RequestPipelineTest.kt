package com.dradadex.ai

import android.widget.TextView
import com.dradadex.backend.BackendStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestPipelineTest : BackendTest() {
    @Test
    fun anExpiredKeyIsRefreshedOnceAndTheRequestSucceeds() {
        val activity = signedIn()
        // Waits for the first bootstrap so that the expiry below affects only the next request.
        waitUntil { activity.bootstrap != null }
        backend.accounts.expireAccessKeys()
        var result: JSONObject? = null
        activity.sendAction("bootstrap") { result = it }

        waitUntil { result != null }
        assertEquals("+8613800138000", result!!.getJSONObject("account").getString("id"))
        // Exactly one auth.refresh: the key was renewed once, and the original request then
        // succeeded with the account id.
        assertEquals(1, backend.calls("auth.refresh"))
    }

    @Test
    fun aStartWithAnExpiredKeyStaysSignedInWithOneRefresh() {
        // A first signed-in run sets up the session before the keys are expired and a second
        // activity is launched.
        waitUntil { signedIn().bootstrap != null }
        backend.accounts.expireAccessKeys()
        val activity = launch()

        waitUntil { activity.bootstrap != null }
        assertEquals(1, backend.calls("auth.refresh"))
        assertTrue(activity.tabs[0].isAttachedToWindow && backend.accounts.signedIn(activity.session.accessKey) != null)
    }

    @Test
    fun aRefusedRefreshEndsTheSessionWithItsMessage() {
        val activity = signedIn()
        // The refresh with these stored values is refused, as the failure checked below shows.
        activity.session.store("expired", "unknown")
        var failure: String? = null
        activity.sendAction("bootstrap", onFailure = { failure = it }) {}

        waitUntil { failure != null }
        assertEquals(AppI18n.userVisibleMessage(activity, SESSION_EXPIRED), failure)
        assertTrue(activity.tabs.isEmpty() || activity.session.accessKey.isEmpty())
        assertEquals("", activity.session.accessKey)
        // The message also appears on screen, not only in the onFailure callback.
        assertTrue(activity.views(TextView::class.java) { it.text == failure }.isNotEmpty())
    }

    @Test
    fun jobsAreFollowedToTheirTerminalStatus() {
        // Registers a test-only action that submits a job; the job throws ActionError when the
        // payload's fail flag is set and otherwise returns a url.
        backend.action("test.render") { call ->
            JSONObject().put("jobId", backend.jobs.submit(call.account, "test.render") {
                if (call.payload.optBoolean("fail")) throw BackendStandIn.ActionError("封面生成失败")
                JSONObject().put("url", "/files/frame.png")
            })
        }
        val activity = signedIn()
        val updates = mutableListOf<String>()
        var result: JSONObject? = null
        activity.sendAction("test.render", onUpdate = { updates += it.status }) { result = it }
        waitUntil { result != null }
        // Only one "running" update arrives before the terminal result.
        assertEquals(listOf("running"), updates)
        // The job outputs come back wrapped in a jobs array, each entry holding its result.
        assertEquals("/files/frame.png", result!!.getJSONArray("jobs").getJSONObject(0).getJSONObject("result").getString("url"))

        var failure: String? = null
        activity.sendAction("test.render", JSONObject().put("fail", true), onFailure = { failure = it }) {}
        waitUntil { failure != null }
        // The job's error text reaches onFailure after passing through userVisibleMessage.
        assertEquals(AppI18n.userVisibleMessage(activity, "封面生成失败"), failure)
    }
}
