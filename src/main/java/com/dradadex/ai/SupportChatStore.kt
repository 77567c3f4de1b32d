/*
 * Persists one support conversation to chat.json in the given directory: its id plus at most the
 * last 100 messages. All disk reads and writes run on one single-thread executor shared by every
 * instance, so they happen in the order they were submitted. Results and errors are posted back to
 * the main thread. conversationId starts as a fresh random value and is replaced by the stored one
 * when load finds it.
 */
package com.dradadex.ai

import android.os.Handler
import android.os.Looper
import android.util.AtomicFile
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

internal class SupportChatStore(val directory: File) {
    companion object {
        /**
         * This sits in the companion object, so every store instance shares this one thread.
         */
        private val worker = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "support-chat-store")
        }
    }

    private val main = Handler(Looper.getMainLooper())
    /**
     * Until a load completes, any save writes this new random id.
     */
    var conversationId = "support_${UUID.randomUUID()}"
        private set

    fun load(completion: (List<SupportMessage>) -> Unit) {
        worker.execute {
            // A missing file or malformed JSON gives null here, which is then treated as an empty
            // history.
            val root = runCatching {
                AtomicFile(File(directory, "chat.json")).openRead()
                    .bufferedReader()
                    .use { JSONObject(it.readText()) }
            }.getOrNull()
            val array = root?.optJSONArray("messages") ?: JSONArray()
            val id = root?.optString("conversationId")?.takeIf(String::isNotBlank)
            // Only the last 100 stored messages are restored; unreadable entries are skipped.
            val messages = ((array.length() - 100).coerceAtLeast(0) until array.length()).mapNotNull {
                runCatching { SupportMessage.from(array.getJSONObject(it)) }.getOrNull()
            }
            // conversationId is only changed on the main thread, just before the callback is
            // called.
            main.post {
                id?.let { conversationId = it }
                completion(messages)
            }
        }
    }

    fun save(messages: List<SupportMessage>, failure: (String) -> Unit = {}) {
        // The payload is built on the caller's thread. It captures the id and messages as they are
        // at the time of the call.
        val payload = JSONObject()
            .put("conversationId", conversationId)
            .put("messages", JSONArray(messages.takeLast(100).map(SupportMessage::json)))
            .toString()
        worker.execute {
            runCatching {
                directory.mkdirs()
                val atomicFile = AtomicFile(File(directory, "chat.json"))
                val stream = atomicFile.startWrite()
                try {
                    stream.write(payload.toByteArray(Charsets.UTF_8))
                    atomicFile.finishWrite(stream)
                } catch (error: Exception) {
                    // failWrite discards the partial write, so the previous chat.json stays
                    // intact. The error is rethrown so onFailure reports it.
                    atomicFile.failWrite(stream)
                    throw error
                }
            }.onFailure { error ->
                main.post { failure(error.message ?: "无法保存会话") }
            }
        }
    }
}
