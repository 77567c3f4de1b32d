/*
 * Part of the backend stand-in: the app's direct-download releases. GET {base}/api/mobile/releases
 * answers the newest announced release that fits the asking build and SDK (none until a release is
 * announced), and the WebSocket {base}/api/mobile/ws?stream=releases tells connected apps
 * {type: "release.ready", revision} when one is. The installer it announces is a small APK-like
 * archive whose length and hashes it computes; it serves it under {origin}/files/.
 */
package com.dradadex.backend

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class Releases(private val backend: BackendStandIn) {
    private class Release(val versionCode: Long, val minSdk: Int, val json: JSONObject)

    private val releases = CopyOnWriteArrayList<Release>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    @Volatile private var revision = 0

    /** How many apps listen on the releases stream. */
    val listeners: Int get() = sockets.size

    /** Publishes a release and tells the listening apps; returns its JSON as the endpoint gives it. */
    fun announce(versionCode: Long, vararg notes: String, versionName: String = "1.$versionCode", required: Boolean = false, minSdk: Int = 26): JSONObject {
        val apk = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                zip.write("package=$PACKAGE versionCode=$versionCode versionName=$versionName".toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        val sha = sha256(apk)
        val name = "dradadex-$versionCode-${sha.take(12)}.apk"
        backend.files.put("application/vnd.android.package-archive", apk, name)
        val json = JSONObject().put("id", sha256("android/direct/$versionCode/$sha".toByteArray())).put("platform", "android")
            .put("channel", "direct").put("packageName", PACKAGE).put("versionCode", versionCode).put("minSdk", minSdk)
            .put("bytes", apk.size).put("versionName", versionName).put("required", required).put("notes", JSONArray(notes.toList()))
            .put("url", "https://app-updates.example/installers/$name").put("sha256", sha)
            .put("certificateSha256", sha256(CERTIFICATE.toByteArray()))
        releases += Release(versionCode, minSdk, json)
        val event = JSONObject().put("type", "release.ready").put("revision", (++revision).toString()).toString()
        sockets.forEach { it.send(event) }
        return json
    }

    /** The releases endpoint and stream; null for any other request. */
    fun route(request: RecordedRequest, path: String): MockResponse? = when {
        request.method != "GET" -> null
        path == BackendStandIn.BASE_PATH + "/api/mobile/releases" -> answer(request)
        path == BackendStandIn.BASE_PATH + "/api/mobile/ws" && request.requestUrl?.queryParameter("stream") == "releases" ->
            MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { sockets += webSocket }
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { sockets -= webSocket; webSocket.close(1000, null) }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets -= webSocket }
            })
        else -> null
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val build = url.queryParameter("build")?.toLongOrNull() ?: 0L
        val sdk = url.queryParameter("sdk")?.toIntOrNull() ?: 0
        val fits = releases.filter { url.queryParameter("platform") == "android" && url.queryParameter("channel") == "direct" && it.versionCode > build && it.minSdk <= sdk }
        val newest = fits.maxByOrNull { it.versionCode }?.json
        val body = JSONObject().put("schemaVersion", 1).put("revision", revision.toString()).put("update", newest ?: JSONObject.NULL)
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private companion object {
        const val PACKAGE = "com.dradadex.ai"
        const val CERTIFICATE = "DradaDex stand-in release signer"
    }
}
