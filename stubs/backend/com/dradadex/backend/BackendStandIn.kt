/*
 * Stand-in for the DradaDex backend, which can't be had here: a small HTTP server on this
 * machine (okhttp's MockWebServer with a Dispatcher) answering POST {origin}/api/mobile/actions
 * with {action, payload}. Actions other than sign-in need a live access key (Authorization:
 * Bearer); each area's class (accounts, jobs, projects, ...) registers the actions it answers,
 * and an action nobody registered is refused as the real backend refuses it.
 */
package com.dradadex.backend

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject

class BackendStandIn : Dispatcher() {
    /** Thrown by an action to answer {ok: false, error: message}. */
    class ActionError(message: String, val status: Int = 400) : RuntimeException(message)

    /** One call of an action: its payload and the signed-in account ("" for sign-in actions). */
    class ActionCall(val payload: JSONObject, val account: String)

    private class Action(val public: Boolean, val handler: (ActionCall) -> Any?)

    private val actions = ConcurrentHashMap<String, Action>()
    private val server = MockWebServer().also { it.dispatcher = this }
    private val calls = ConcurrentHashMap<String, AtomicInteger>()
    val files = Files()
    val accounts = Accounts(this)
    val jobs = Jobs(this)
    val releases = Releases(this)
    val profiles = Profiles(this)
    val projects = Projects(this)
    val library = Library(this)
    val support = Support(this)
    val episodes = Episodes(this)
    val projectResources = ProjectResources(this)
    val scriptTools = ScriptTools(this)
    val storyboards = Storyboards(this)
    val scenes = Scenes(this)

    /** The origin the app is pointed at, in the default origin's form (with its base path). */
    lateinit var origin: String
        private set

    fun action(name: String, public: Boolean = false, handler: (ActionCall) -> Any?) {
        actions[name] = Action(public, handler)
    }

    /** How many times the action has been called. */
    fun calls(name: String): Int = calls[name]?.get() ?: 0

    fun start(port: Int = 0): BackendStandIn {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        origin = "http://127.0.0.1:${server.port}$BASE_PATH"
        return this
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath.orEmpty()
        releases.route(request, path)?.let { return it }
        support.route(request, path)?.let { return it }
        if (request.method == "GET") {
            val file = files.get(path) ?: return json(404, JSONObject().put("ok", false).put("error", "资源不存在"))
            return MockResponse().setHeader("Content-Type", file.mimeType).setBody(okio.Buffer().write(file.bytes))
        }
        if (request.method != "POST" || !path.endsWith("/api/mobile/actions")) {
            return json(404, JSONObject().put("ok", false).put("error", "资源不存在"))
        }
        val body = runCatching { JSONObject(request.body.readUtf8()) }.getOrNull()
            ?: return json(400, JSONObject().put("ok", false).put("error", "缺少 action"))
        val name = body.optString("action")
        if (name.isBlank()) return json(400, JSONObject().put("ok", false).put("error", "缺少 action"))
        calls.getOrPut(name) { AtomicInteger() }.incrementAndGet()
        val action = actions[name] ?: return json(404, JSONObject().put("ok", false).put("error", "未登记的动作: $name"))
        val account = if (action.public) "" else accounts.signedIn(request.getHeader("Authorization").orEmpty().removePrefix("Bearer ").trim())
            ?: return json(401, JSONObject().put("ok", false).put("error", "登录已失效，请重新登录"))
        return try {
            val payload = body.optJSONObject("payload") ?: JSONObject()
            json(200, JSONObject().put("ok", true).put("result", action.handler(ActionCall(payload, account)) ?: JSONObject.NULL))
        } catch (error: ActionError) {
            json(error.status, JSONObject().put("ok", false).put("error", error.message))
        }
    }

    private fun json(status: Int, value: JSONObject) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(value.toString())

    companion object {
        const val BASE_PATH = "/dradadex-admin"
    }
}

/** Runs the stand-in on 127.0.0.1 (port from -Dbackend.port, default 8787) until stopped. */
fun main() {
    val backend = BackendStandIn().start(System.getProperty("backend.port")?.toIntOrNull() ?: 8787)
    println("DradaDex backend stand-in at ${backend.origin}")
    Thread.currentThread().join()
}
