package com.dradadex.ai

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import com.dradadex.backend.BackendStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs each test against a fresh backend stand-in that the app is pointed at. */
abstract class BackendTest {
    lateinit var backend: BackendStandIn
    val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = BackendStandIn().start()
        context.getSharedPreferences(MainActivity.SETTINGS, 0).edit().putString(MainActivity.BACKEND_ORIGIN, backend.origin).commit()
    }

    @After
    fun stopBackend() = backend.stop()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Signs the account in through the stand-in, as the login screen does, then starts the app. */
    fun signedIn(account: String = "+8613800138000"): MainActivity {
        post("auth.sendCode", JSONObject().put("account", account))
        val keys = post("auth.login", JSONObject().put("account", account).put("code", backend.accounts.code(account)))
        SessionStore(context).signIn(account, keys.getString("accessKey"), keys.getString("refreshKey"), LoginRetention.FOREVER, System.currentTimeMillis())
        return launch()
    }

    /** Sends an action straight to the stand-in, as the activity's account when one is given; gives its result. */
    fun post(action: String, payload: JSONObject, activity: MainActivity? = null): JSONObject {
        val body = JSONObject().put("action", action).put("payload", payload).toString()
        val request = Request.Builder().url("${backend.origin}/api/mobile/actions")
            .apply { if (activity != null) header("Authorization", "Bearer ${activity.session.accessKey}") }
            .post(body.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getJSONObject("result") }
    }

    fun post(activity: MainActivity, action: String, payload: JSONObject) = post(action, payload, activity)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun MainActivity.tr(source: String) = AppI18n.t(this, source)

    /** The first view in the dialog that passes the test; fails when there is none. */
    fun <T : View> Dialog.find(type: Class<T>, test: (T) -> Boolean = { true }): T {
        fun walk(view: View): T? = view.takeIf { type.isInstance(it) && test(type.cast(it)!!) }?.let(type::cast)
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { walk(group.getChildAt(it)) } }
        return walk(window!!.decorView) ?: throw AssertionError("no ${type.simpleName} in the dialog")
    }

    /** The text field with this (source) hint under the view. */
    fun View.field(hint: String) = all(EditText::class.java) { it.hint == AppI18n.t(hint) }.single()

    fun Dialog.text(value: String) = runCatching { find(TextView::class.java) { it.text.toString() == value } }.isSuccess

    /** Runs the main looper, its clock too, until the condition holds, as the app's callbacks arrive there. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    fun localized(activity: MainActivity, id: Int) = AppI18n.t(activity, activity.getString(id))

    /** Every view under this one (itself included) that passes the test, in layout order. */
    fun <T : View> View.all(type: Class<T>, test: (T) -> Boolean = { true }): List<T> =
        (if (type.isInstance(this) && test(type.cast(this)!!)) listOf(type.cast(this)!!) else emptyList()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type, test) } else emptyList())

    /** Every view under the activity's content that passes the test, in layout order. */
    fun <T : View> MainActivity.views(type: Class<T>, test: (T) -> Boolean = { true }): List<T> {
        val found = mutableListOf<T>()
        fun walk(view: View) {
            if (type.isInstance(view) && test(type.cast(view)!!)) found += type.cast(view)!!
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(window.decorView)
        return found
    }
}
