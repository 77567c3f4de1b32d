/*
 * Part of the backend stand-in: the support chat and the diagnostics upload. It keeps each
 * account's messages, numbered by seq, and answers every message sent with a reply computed from
 * it; support.history gives them in pages (before, oldestSeq, hasMore) with the support content
 * (the announcements it holds), support.read keeps the read position and counts the unread
 * replies, support.announcements pages the announcements by cursor (or gives one by id).
 * Attachments are kept through backend.files. The stream {base}/api/mobile/ws?stream=support
 * pushes each new message to the account's open chats as {type: "support.message", message}.
 * diagnostics.upload keeps the well-formed items of a batch and answers the ids it took.
 */
package com.dradadex.backend

import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class Support(private val backend: BackendStandIn) {
    private class Chat {
        val messages = ArrayList<JSONObject>()
        var readSeq = 0L
        var lastCreated = 0L
    }

    private val chats = ConcurrentHashMap<String, Chat>()
    private val sockets = ConcurrentHashMap<WebSocket, String>()
    /** Newest first. */
    private val announcements = CopyOnWriteArrayList<JSONObject>()
    @Volatile private var revision = 0
    private val uploads = ConcurrentHashMap<String, MutableList<JSONObject>>()

    init {
        announce("欢迎使用 DradaDex 客服", "遇到问题可以在这里留言，附上截图或视频，我们会尽快回复。")
        backend.action("support.send") { call -> send(call.account, call.payload) }
        backend.action("support.history") { call ->
            val before = call.payload.optLong("before")
            val chat = chat(call.account)
            val (page, older) = synchronized(chat) {
                val shown = chat.messages.filter { call.payload.optBoolean("includeUserMessages", true) || it.optString("sender") == "support" }
                val page = shown.filter { before <= 0 || it.optLong("seq") < before }.takeLast(PAGE)
                page to shown.any { it.optLong("seq") < (page.firstOrNull()?.optLong("seq") ?: 0) }
            }
            JSONObject().put("messages", JSONArray(page)).put("oldestSeq", page.firstOrNull()?.optLong("seq") ?: before)
                .put("hasMore", older).put("content", content(call.payload.optString("language"), 0))
        }
        backend.action("support.read") { call ->
            val chat = chat(call.account)
            synchronized(chat) {
                chat.readSeq = maxOf(chat.readSeq, call.payload.optLong("seq"))
                JSONObject().put("readSeq", chat.readSeq)
                    .put("unread", chat.messages.count { it.optString("sender") == "support" && it.optLong("seq") > chat.readSeq })
            }
        }
        backend.action("support.announcements") { call ->
            val language = call.payload.optString("language")
            val id = call.payload.optString("id")
            if (id.isNotEmpty()) {
                JSONObject().put("content", content(language, 0).put("announcements", JSONArray(announcements.filter { it.optString("id") == id })).put("announcementNextCursor", JSONObject.NULL))
            } else {
                JSONObject().put("content", content(language, call.payload.optString("cursor").toIntOrNull()?.coerceAtLeast(0) ?: 0))
            }
        }
        backend.action("diagnostics.upload") { call ->
            val items = call.payload.optJSONArray("items") ?: JSONArray()
            val taken = (0 until minOf(items.length(), MAX_ITEMS)).mapNotNull(items::optJSONObject).filter { item ->
                item.optString("id").isNotBlank() && item.optString("event").isNotBlank() &&
                    runCatching { Instant.parse(item.optString("createdAt")) }.isSuccess
            }
            uploads.getOrPut(call.account) { CopyOnWriteArrayList() }.addAll(taken)
            JSONObject().put("accepted", JSONArray(taken.map { it.optString("id") })).put("rejected", items.length() - taken.size)
        }
    }

    /** Adds an announcement, newest first; the content's revision moves on. */
    fun announce(title: String, body: String) {
        val now = Instant.now().toString()
        announcements.add(0, JSONObject().put("id", UUID.randomUUID().toString()).put("title", title).put("body", body).put("publishedAt", now).put("updatedAt", now))
        revision += 1
    }

    /** A message from support to the account, as an agent writes one; pushed to its open chats. */
    fun post(account: String, text: String): JSONObject =
        add(account, JSONObject().put("id", UUID.randomUUID().toString()).put("sender", "support").put("text", text).put("attachments", JSONArray()))

    /** The ids of the diagnostics items the account has uploaded. */
    fun uploaded(account: String): List<String> = uploads[account].orEmpty().map { it.optString("id") }

    /** The support stream; null for any other request. */
    fun route(request: RecordedRequest, path: String): MockResponse? {
        if (request.method != "GET" || path != BackendStandIn.BASE_PATH + "/api/mobile/ws" || request.requestUrl?.queryParameter("stream") != "support") return null
        val account = backend.accounts.signedIn(request.getHeader("Authorization").orEmpty().removePrefix("Bearer ").trim())
            ?: return MockResponse().setResponseCode(401).setBody(JSONObject().put("ok", false).put("error", "登录已失效，请重新登录").toString())
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { sockets[webSocket] = account }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { sockets -= webSocket; webSocket.close(1000, null) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets -= webSocket }
        })
    }

    private fun send(account: String, payload: JSONObject): JSONObject {
        val clientId = payload.optString("clientMessageId").ifBlank { throw BackendStandIn.ActionError("缺少 clientMessageId") }
        val content = payload.optString("content").trim()
        val files = payload.optJSONArray("attachments") ?: JSONArray()
        if (content.isEmpty() && files.length() == 0) return JSONObject().put("accepted", false).put("reason", "消息内容不能为空")
        if (files.length() > 6) return JSONObject().put("accepted", false).put("reason", "最多添加 6 个附件")
        val chat = chat(account)
        // A message sent again after a lost answer gets the answer it had.
        synchronized(chat) { chat.messages.firstOrNull { it.optString("clientMessageId") == clientId } }?.let { sent ->
            val reply = synchronized(chat) { chat.messages.first { it.optString("id") == "reply_$clientId" } }
            return answer(sent, reply)
        }
        val attachments = (0 until files.length()).map { index ->
            val file = files.getJSONObject(index)
            val bytes = runCatching { Base64.getDecoder().decode(file.optString("dataBase64")) }.getOrNull()
            val fits = bytes != null && bytes.isNotEmpty() && bytes.size.toLong() == file.optLong("byteCount")
            JSONObject().put("id", file.optString("id")).put("fileName", file.optString("fileName")).put("mimeType", file.optString("mimeType"))
                .put("kind", file.optString("kind", "file")).put("byteCount", file.optLong("byteCount"))
                .put("status", if (fits) "ready" else "rejected")
                .put("url", if (fits) backend.files.put(file.optString("mimeType"), bytes!!) else "")
        }
        if (attachments.any { it.optString("status") == "rejected" }) {
            return JSONObject().put("accepted", true).put("attachments", JSONArray(attachments.map { JSONObject().put("id", it.optString("id")).put("status", it.optString("status")) }))
        }
        val sent = add(account, JSONObject().put("id", clientId).put("sender", "user").put("clientMessageId", clientId).put("text", content).put("attachments", JSONArray(attachments)))
        val parts = listOfNotNull(
            content.takeIf(String::isNotEmpty)?.let { "“${it.take(60)}”" },
            attachments.takeIf { it.isNotEmpty() }?.let { list -> "${list.size} 个附件（${list.joinToString("、") { "${it.optString("fileName")}，${it.optLong("byteCount")} 字节" }}）" },
        )
        val reply = add(account, JSONObject().put("id", "reply_$clientId").put("sender", "support").put("text", "客服已收到你的消息：${parts.joinToString("，")}。我们会尽快处理。").put("attachments", JSONArray()))
        return answer(sent, reply)
    }

    private fun answer(sent: JSONObject, reply: JSONObject): JSONObject {
        val attachments = sent.optJSONArray("attachments") ?: JSONArray()
        return JSONObject().put("accepted", true).put("feedbackId", sent.optString("id")).put("reply", reply.optString("text"))
            .put("attachments", JSONArray((0 until attachments.length()).map { JSONObject().put("id", attachments.getJSONObject(it).optString("id")).put("status", "ready") }))
    }

    /** Numbers the message, stamps it (each later than the last) and pushes it to the account's open chats. */
    private fun add(account: String, message: JSONObject): JSONObject {
        val chat = chat(account)
        synchronized(chat) {
            chat.lastCreated = maxOf(System.currentTimeMillis(), chat.lastCreated + 1)
            message.put("seq", (chat.messages.lastOrNull()?.optLong("seq") ?: 0) + 1).put("createdAt", Instant.ofEpochMilli(chat.lastCreated).toString())
            chat.messages += message
        }
        val event = JSONObject().put("type", "support.message").put("message", message).toString()
        sockets.filterValues { it == account }.keys.forEach { it.send(event) }
        return message
    }

    /** The support content for the language: the latest announcement and a page of them from the offset. */
    private fun content(language: String, offset: Int): JSONObject {
        val all = announcements.toList()
        val next = offset + PAGE_ANNOUNCEMENTS
        return JSONObject().put("revision", revision).put("language", language)
            .put("announcement", all.firstOrNull() ?: JSONObject.NULL)
            .put("announcements", JSONArray(all.drop(offset).take(PAGE_ANNOUNCEMENTS)))
            .put("announcementNextCursor", if (next < all.size) next.toString() else JSONObject.NULL)
    }

    private fun chat(account: String) = chats.getOrPut(account) { Chat() }

    private companion object {
        const val PAGE = 20
        const val PAGE_ANNOUNCEMENTS = 5
        const val MAX_ITEMS = 8000
    }
}
