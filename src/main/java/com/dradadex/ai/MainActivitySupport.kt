/*
 * Runs the support chat overlay, its attachment transfers and the diagnostics upload on one shared
 * HTTP client, one cached worker pool and a main-looper handler. showSupport wires a
 * SupportChatController to backend actions and to a WebSocket held in a single cell; listener
 * callbacks compare their socket with that cell, so events and losses from a replaced socket are
 * ignored. Downloads, uploads and socket results are posted back through main before they touch
 * views or closure state. The diagnostics sheet snapshots records, fetches a device summary, and
 * hands both to uploadDiagnostics, which posts through postAction and then removes only the
 * accepted ids.
 */
package com.dradadex.ai

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/*
 * The support chat as MainActivity hosts it: the entry on the Profile tab with its unread badge,
 * the chat screen over the tabs (SupportChatController with its store under filesDir/support-chat,
 * the system picker, the support.* actions, attachment downloads, video playback, and the live
 * stream {origin}/api/mobile/ws?stream=support whose events go to receive), and the diagnostics
 * upload (MainActivityUploadDiagnosticsCallback).
 */

private val http = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
/**
 * Grows a thread for each concurrent transfer, so downloads and action posts never block the main
 * thread.
 */
private val transfers = Executors.newCachedThreadPool()
/**
 * Socket callbacks and transfer results run on worker threads, so they post through this handler
 * before touching views or the closure vars of showSupport.
 */
private val main = Handler(Looper.getMainLooper())
private val jsonType = "application/json; charset=utf-8".toMediaType()

/** The support entry's icon. */
internal fun MainActivity.supportIcon() = ImageView(this).apply {
    setImageResource(R.drawable.support_ic_chat)
    imageTintList = ColorStateList.valueOf(Theme.text2)
}

/** The support entry's unread badge, with the count the backend keeps for the account. */
internal fun MainActivity.supportBadge() = SupportUnreadBadge(this).also { badge ->
    badge.update(0)
    // The failure handler ignores errors, so the badge stays at 0 when the request fails.
    sendAction("support.read", onFailure = {}) { badge.update(it.optInt("unread")) }
}

/** The support chat, over the tabs until Back or its back button closes it. */
internal fun MainActivity.showSupport(badge: SupportUnreadBadge) {
    // Any overlay already shown is closed first, so only one sits on the content view;
    // closeOverlay is replaced with this chat's teardown at the end.
    closeOverlay?.invoke()
    val host = findViewById<FrameLayout>(android.R.id.content)!!
    // Holds the live socket, or null when none is open or a reconnect is pending.
    val socket = Ref.ObjectRef<WebSocket?>()
    // Once false, pending reconnects and reloads do nothing.
    var open = true
    var loadingOlder = false
    // The highest seq already reported as read; only a larger seq sends again.
    var readSent = 0L
    val chat = SupportChatController(
        this, SupportChatStore(File(filesDir, "support-chat")), session.account,
        pick = { kind, done -> pickContent(when (kind) { "image" -> "image/*"; "video" -> "video/*"; else -> "*/*" }) { done(listOfNotNull(it)) } },
        send = { payload, success, failure -> sendAction("support.send", payload, onFailure = failure, onSuccess = success) },
        download = { url, destination, done -> download(url, destination, done) },
    )
    fun latest() = sendAction("support.history", chat.historyQuery()) { chat.receiveHistory(it) }

    /** The live stream: every event goes to receive; a lost stream reconnects and reloads the latest page. */
    fun connect(again: Boolean) {
        // Refuses a second stream while one is held, and any stream after close.
        if (!open || socket.element != null) return
        val request = Request.Builder().url(backendAbsoluteUrl("/api/mobile/ws?stream=support"))
            .header("Authorization", "Bearer ${session.accessKey}").build()
        socket.element = http.newWebSocket(request, object : WebSocketListener() {
            // Only a reconnect reloads the latest page, covering the time the stream was down;
            // open is checked again because the chat may close before the post runs.
            override fun onOpen(webSocket: WebSocket, response: Response) { if (again) main.post { if (open) latest() } }
            override fun onMessage(webSocket: WebSocket, text: String) {
                // A frame that is not a JSON object is dropped.
                val event = runCatching { JSONObject(text) }.getOrNull() ?: return
                main.post { if (socket.element === webSocket) chat.receive(event) }
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)
            private fun lost(webSocket: WebSocket) {
                main.post {
                    // If onFailure and onClosed both report the same socket, the second finds the
                    // cell already cleared and returns, so only one retry is scheduled.
                    if (socket.element !== webSocket) return@post
                    socket.element = null
                    // After 5 seconds; if the chat closed meanwhile, the open guard in connect
                    // returns.
                    main.postDelayed({ connect(true) }, 5_000)
                }
            }
        })
    }
    // The first connect passes false, so onOpen does not reload the page latest already requested.
    chat.onReady = { latest(); connect(false) }
    chat.onLoadOlder = {
        if (!loadingOlder) {
            loadingOlder = true
            // The flag is reset on failure too, so a later scroll can try again.
            sendAction("support.history", chat.historyQuery(older = true), onFailure = { loadingOlder = false; showMessage(it) }) {
                loadingOlder = false
                chat.receiveHistory(it, older = true)
            }
        }
    }
    // For example, after seq 12 is sent, a later 10 is ignored and 15 is sent.
    chat.onReadVisible = { seq ->
        if (seq > readSent) {
            readSent = seq
            sendAction("support.read", JSONObject().put("conversationId", chat.conversationId).put("seq", seq), onFailure = {}) { badge.update(it.optInt("unread")) }
        }
    }
    // The action's result is wrapped under "result" before the controller gets it.
    chat.loadAnnouncements = { payload, success, failure ->
        sendAction("support.announcements", payload, onFailure = failure) { success(JSONObject().put("result", it)) }
    }
    chat.playVideo = { playSupportVideo(it) }

    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Theme.background)
        // Consumes touches so they do not reach the tabs underneath.
        isClickable = true
        setPadding(dp(12), dp(8), dp(12), dp(12))
    }
    root.addView(LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(SupportUi.icon(this@showSupport, "返回", R.drawable.support_ic_back) { closeOverlay?.invoke() }.apply { background = null }, LinearLayout.LayoutParams(dp(48), dp(48)))
        addView(SupportUi.label(this@showSupport, "客服与反馈", 18f).apply { typeface = Typeface.DEFAULT_BOLD }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        addView(SupportUi.label(this@showSupport, "诊断信息", 13f, Theme.gold).apply {
            setPadding(dp(8), dp(14), dp(8), dp(14))
            setOnClickListener { showDiagnostics() }
        })
    })
    val spaced = { LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(8) } }
    root.addView(chat.announcementView, spaced())
    root.addView(chat.greetingView, spaced())
    // Weight 1 with zero height gives the messages all the height left between the header blocks
    // and the composer.
    root.addView(ScrollView(this).apply { addView(chat.messagesView) }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
    root.addView(chat.composer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    host.addView(root, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    // open goes false first so queued reconnects return, and closeOverlay is cleared so a second
    // close is a no-op.
    closeOverlay = {
        open = false
        closeOverlay = null
        chat.close()
        socket.element?.cancel()
        socket.element = null
        host.removeView(root)
    }
}

/** Fetches an attachment the backend serves into the destination; done(false) on any failure. */
private fun MainActivity.download(url: String, destination: File, done: (Boolean) -> Unit) {
    val address = backendAbsoluteUrl(url)
    transfers.execute {
        val ok = runCatching {
            http.newCall(Request.Builder().url(address).build()).execute().use { response ->
                check(response.isSuccessful)
                destination.parentFile?.mkdirs()
                // Bytes go to a .part file and are renamed afterwards, so the destination appears
                // only after a full copy; a failed rename also yields false.
                val part = File(destination.path + ".part")
                part.outputStream().use { response.body!!.byteStream().copyTo(it) }
                check(part.renameTo(destination))
            }
        }.isSuccess
        // done always runs on the main thread, whatever the outcome.
        main.post { done(ok) }
    }
}

private fun MainActivity.playSupportVideo(file: File) {
    val dialog = DradaDexDialog(this)
    val video = VideoView(this).apply {
        setVideoPath(file.path)
        setMediaController(MediaController(this@playSupportVideo).also { it.setAnchorView(this) })
        setOnPreparedListener { start() }
    }
    dialog.setContentView(FrameLayout(this).apply {
        setBackgroundColor(Color.BLACK)
        addView(video, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER))
    })
    // Playback stops whenever the dialog is dismissed.
    dialog.setOnDismissListener { video.stopPlayback() }
    dialog.show()
}

/**
 * Blank when the package lookup throws or versionName is null.
 */
private fun MainActivity.appVersion() = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull().orEmpty()

/**
 * Missing summary fields become empty strings, so the line keeps its three parts joined with " ·
 * ".
 */
private fun diagnosticsLine(summary: JSONObject) =
    listOf(summary.optString("device"), summary.optString("system"), "DradaDex ${summary.optString("appVersion")}").joinToString(" · ")

/**
 * Bytes round up to whole KB: 0 gives 0, 1 gives 1, 1024 gives 1, 1025 gives 2.
 */
private fun MainActivity.countDiagnostics(records: TextView) = diagnostics.snapshot { items, bytes ->
    records.text = "${t("诊断记录")}: ${items.length()} · ${(bytes + 1023) / 1024} KB"
}

/**
 * The diagnostics sheet: what the device keeps and the upload of it. Uploading takes a snapshot
 * and the device summary, then MainActivityUploadDiagnosticsCallback sends them.
 */
private fun MainActivity.showDiagnostics() {
    val dialog = DradaDexDialog(this)
    val records = SupportUi.label(this, "", 14f)
    val device = SupportUi.label(this, "", 12f, Theme.text3)
    val status = SupportUi.label(this, "", 13f, Theme.text2)
    // Shared with the upload callback, which resets it when the upload finishes.
    val uploading = Ref.BooleanRef()
    val upload = SupportUi.label(this, "上传诊断信息", 15f, Theme.onAction).apply {
        gravity = Gravity.CENTER
        setPadding(dp(12), dp(12), dp(12), dp(12))
        background = SupportUi.shape(this@showDiagnostics, Theme.actionFill, 22)
    }
    upload.setOnClickListener {
        // The flag and the disabled button both block a second upload while one runs.
        if (uploading.element) return@setOnClickListener
        uploading.element = true
        upload.isEnabled = false
        status.text = t("正在上传…")
        diagnostics.snapshot { items, bytes ->
            val ids = (0 until items.length()).mapNotNull { items.optJSONObject(it)?.optString("id")?.takeIf(String::isNotBlank) }.toSet()
            // No request is made; the button is re-enabled straight away.
            if (ids.isEmpty()) {
                uploading.element = false
                upload.isEnabled = true
                status.text = t("暂无诊断记录")
                return@snapshot
            }
            val url = dradaDexDiagnosticUploadUrl(backendAbsoluteUrl("/api/mobile/actions"))
            val answer = MainActivityUploadDiagnosticsCallback(this, url, bytes, items, status, uploading, upload, diagnostics, ids, records, device)
            // The summary is fetched again for the upload; the callback passes it on to
            // uploadDiagnostics.
            SupportDiagnosticsRuntime.summary(this, appVersion()) { answer(it) }
        }
    }
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(20), dp(20), dp(20))
        background = SupportUi.shape(this@showDiagnostics, Theme.surface, 16)
        addView(SupportUi.label(this@showDiagnostics, "诊断信息", 18f))
        addView(SupportUi.label(this@showDiagnostics, "只含本 App 的运行记录，保留 7 天；上传后从本机删除", 12f, Theme.text3))
        listOf(records, device, status).forEach { addView(it, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(10) }) }
        addView(upload, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) })
    }
    dialog.setContentView(root)
    dialog.show()
    // Both texts are filled in after the dialog shows, as their callbacks arrive.
    countDiagnostics(records)
    SupportDiagnosticsRuntime.summary(this, appVersion()) { device.text = diagnosticsLine(it) }
}

/** Posts an action body to the URL with the access key; the answer's result or the failure's text comes on the main thread. */
private fun MainActivity.postAction(url: String, body: JSONObject, onFailure: (String) -> Unit, onSuccess: (JSONObject) -> Unit) {
    val request = Request.Builder().url(url).header("Authorization", "Bearer ${session.accessKey}")
        .post(body.toString().toRequestBody(jsonType)).build()
    transfers.execute {
        val (status, answer) = runCatching {
            http.newCall(request).execute().use { it.code to runCatching { JSONObject(it.body?.string().orEmpty()) }.getOrNull() }
        }.getOrElse { 0 to JSONObject().put("error", it.message ?: "network") }
        main.post {
            // Success needs a 2xx status, a parsed body and ok not false (a missing ok counts as
            // true). Otherwise 401 maps to SESSION_EXPIRED, then the body's error, then "HTTP
            // code"; a 500 with a non-JSON body gives "HTTP 500".
            if (status in 200..299 && answer != null && answer.optBoolean("ok", true)) onSuccess(answer.optJSONObject("result") ?: JSONObject())
            else onFailure(AppI18n.userVisibleMessage(this, if (status == 401) SESSION_EXPIRED else answer?.optString("error")?.takeIf(String::isNotBlank) ?: "HTTP $status"))
        }
    }
}

/**
 * The diagnostics upload, once the device summary is known: posts the summary and the snapshot's
 * items to the upload address, then removes from the device the items the backend says it took.
 */
internal fun MainActivity.Companion.uploadDiagnostics(
    activity: MainActivity,
    url: String,
    bytes: Long,
    items: JSONArray,
    status: TextView,
    uploading: Ref.BooleanRef,
    upload: TextView,
    diagnostics: SupportDiagnostics,
    ids: Set<*>,
    records: TextView,
    device: TextView,
    summary: JSONObject,
): Unit {
    device.text = diagnosticsLine(summary)
    // Used on both failure and success, so the flag and the button always come back.
    val done = { message: String ->
        uploading.element = false
        upload.isEnabled = true
        status.text = message
    }
    val body = JSONObject().put("action", "diagnostics.upload")
        .put("payload", JSONObject().put("summary", summary).put("bytes", bytes).put("items", items))
    activity.postAction(url, body, done) { result ->
        val accepted = result.optJSONArray("accepted") ?: JSONArray()
        // Accepted ids outside the snapshot are ignored: ids {a, b} with accepted [b, c] give {b}.
        val taken = (0 until accepted.length()).map(accepted::optString).filter { it in ids }.toSet()
        // The first callback reports the count and recounts the records; the second reports that
        // the upload went through but local removal failed.
        diagnostics.removeUploaded(taken, {
            done("${activity.t("诊断信息已上传")}: ${taken.size}")
            activity.countDiagnostics(records)
        }) { done(activity.t("已上传，但本机记录未能删除")) }
    }
}
