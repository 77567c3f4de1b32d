/*
 * Part of the backend stand-in: each account's library resources (resource.list, create, update,
 * delete), the files attached to their prompts (resource.uploadReference keeps them through files;
 * resource.syncReferences sets the ones a resource lists) and resource.aiGenerate, a job whose
 * result is a placeholder image computed from the prompt. A role's voice: resource.uploadVoice
 * keeps the audio through files, the resource keeps the voice and speech metadata it is saved with,
 * and resource.speechPreview is a job whose result is a short WAV tone computed from its input.
 * role.aiCreate is a job making a role (name, description, prompt) from its form's fields.
 */
package com.dradadex.backend

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

class Library(private val backend: BackendStandIn) {
    private val resources = ConcurrentHashMap<String, MutableMap<String, JSONObject>>()
    private val uploads = ConcurrentHashMap<String, JSONObject>()
    private val lastMillis = AtomicLong()
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
    private val fields = listOf("type", "name", "description", "prompt", "style", "imageUrl", "tags", "useReferences", "voice", "metadata")

    init {
        backend.action("resource.list") { call ->
            JSONObject().put("resources", JSONArray(of(call.account).values.map { synchronized(it) { JSONObject(it.toString()) } }))
        }
        backend.action("resource.create") { call ->
            // A create sent again with its clientRequestId changes the resource it made before.
            val request = call.payload.optString("clientRequestId")
            val resource = of(call.account).values.firstOrNull { request.isNotBlank() && it.optString("clientRequestId") == request }
                ?: JSONObject().put("id", UUID.randomUUID().toString()).put("clientRequestId", request).put("createdAt", now()).put("references", JSONArray())
            save(call.account, resource, call.payload)
        }
        backend.action("resource.update") { call -> save(call.account, find(call), call.payload) }
        backend.action("resource.delete") { call ->
            of(call.account).remove(find(call).getString("id"))
            JSONObject().put("deleted", true)
        }
        backend.action("resource.uploadReference") { call ->
            val bytes = runCatching { Base64.getDecoder().decode(call.payload.optString("dataBase64")) }.getOrNull()
            if (bytes == null || bytes.isEmpty()) throw BackendStandIn.ActionError("文件为空，请重新选择")
            if (bytes.size > MAX_UPLOAD_BYTES) throw BackendStandIn.ActionError("附件过大，请选择更小的文件")
            val mimeType = call.payload.optString("mimeType").ifBlank { "application/octet-stream" }
            val upload = JSONObject().put("id", UUID.randomUUID().toString()).put("kind", call.payload.optString("kind", "file"))
                .put("fileName", call.payload.optString("fileName")).put("mimeType", mimeType).put("url", backend.files.put(mimeType, bytes))
            uploads[call.account + "/" + upload.getString("id")] = upload
            JSONObject(upload.toString())
        }
        backend.action("resource.syncReferences") { call ->
            val resource = find(call, "resourceId")
            val wanted = call.payload.optJSONArray("references") ?: JSONArray()
            val references = JSONArray((0 until wanted.length()).map { index ->
                val item = wanted.getJSONObject(index)
                val upload = uploads[call.account + "/" + item.optString("id")] ?: throw BackendStandIn.ActionError("资源链接无效或已过期")
                JSONObject(upload.toString()).put("label", item.optString("label"))
            })
            synchronized(resource) { resource.put("references", references).put("updatedAt", now()) }
            JSONObject(resource.toString())
        }
        backend.action("resource.uploadVoice") { call ->
            val bytes = runCatching { Base64.getDecoder().decode(call.payload.optString("dataBase64")) }.getOrNull()
            val mimeType = call.payload.optString("mimeType")
            if (bytes == null || bytes.isEmpty()) throw BackendStandIn.ActionError("声音读取失败")
            if (!mimeType.startsWith("audio/")) throw BackendStandIn.ActionError("请选择音频文件")
            if (bytes.size > MAX_VOICE_BYTES) throw BackendStandIn.ActionError("声音文件不能超过 10MB")
            JSONObject().put("url", backend.files.put(mimeType, bytes)).put("fileName", call.payload.optString("fileName"))
        }
        backend.action("resource.speechPreview") { call ->
            val text = call.payload.optString("text").trim()
            if (text.isBlank()) throw BackendStandIn.ActionError("请先填写试听文本")
            val url = call.payload.optJSONObject("voice")?.optString("url").orEmpty()
            if (url.isNotBlank() && backend.files.get(url) == null) throw BackendStandIn.ActionError("声音已失效，请重新选择")
            val input = listOf("speechLanguage", "speechDialect").map(call.payload::optString) + text + url
            val jobId = backend.jobs.submit(call.account, "resource.speechPreview") {
                JSONObject().put("audioUrl", backend.files.put("audio/wav", tone(input.joinToString("\n"), text.length)))
            }
            JSONObject().put("jobId", jobId)
        }
        backend.action("role.aiCreate") { call ->
            val name = call.payload.optString("name").trim().ifBlank { throw BackendStandIn.ActionError("请填写角色名") }
            val traits = listOf("age", "appearance", "costume", "personality").map(call.payload::optString).filter(String::isNotBlank)
            JSONObject().put("jobId", backend.jobs.submit(call.account, "role.aiCreate") {
                JSONObject().put("name", name).put("description", traits.joinToString("，")).put("prompt", (listOf(name) + traits).joinToString("，"))
            })
        }
        backend.action("resource.aiGenerate") { call ->
            val prompt = call.payload.optString("prompt").trim()
            if (prompt.isBlank()) throw BackendStandIn.ActionError("请先填写提示词")
            val input = listOf(call.payload.optString("type"), prompt, call.payload.optString("style")).joinToString("\n")
            val jobId = backend.jobs.submit(call.account, "resource.aiGenerate") {
                JSONObject().put("imageUrl", backend.files.placeholder(input)).put("prompt", prompt)
            }
            JSONObject().put("jobId", jobId)
        }
    }

    /** The account's library resources, by id. */
    fun of(account: String) = resources.getOrPut(account) { ConcurrentHashMap() }

    private fun find(call: BackendStandIn.ActionCall, key: String = "id"): JSONObject =
        of(call.account)[call.payload.optString(key)] ?: throw BackendStandIn.ActionError("资源不存在", 404)

    private fun save(account: String, resource: JSONObject, payload: JSONObject): JSONObject = synchronized(resource) {
        val name = if (payload.has("name")) payload.optString("name").trim() else resource.optString("name")
        if (name.isBlank()) throw BackendStandIn.ActionError("请填写名称")
        fields.filter(payload::has).forEach { resource.put(it, payload.get(it)) }
        resource.put("name", name).put("type", resource.optString("type").ifBlank { "role" }).put("updatedAt", now())
        of(account)[resource.getString("id")] = resource
        JSONObject(resource.toString())
    }

    /** Strictly increasing, so every change has its own updatedAt and the strings sort in time order. */
    private fun now(): String =
        stamp.format(Instant.ofEpochMilli(lastMillis.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }))

    /** A WAV tone (8 kHz, 8-bit mono) whose pitch comes from a hash of the input, 100 ms a character (1 to 6 s). */
    private fun tone(input: String, characters: Int): ByteArray {
        val hash = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        val hertz = 220 + (hash[0].toInt() and 0xFF) * 2
        val samples = 800 * characters.coerceIn(10, 60)
        fun ints(vararg values: Pair<Int, Int>) = values.flatMap { (value, bytes) -> (0 until bytes).map { (value shr (8 * it)).toByte() } }.toByteArray()
        return ByteArrayOutputStream().apply {
            write("RIFF".toByteArray()); write(ints(36 + samples to 4)); write("WAVEfmt ".toByteArray())
            write(ints(16 to 4, 1 to 2, 1 to 2, 8_000 to 4, 8_000 to 4, 1 to 2, 8 to 2)); write("data".toByteArray()); write(ints(samples to 4))
            for (i in 0 until samples) write(128 + (60 * Math.sin(2 * Math.PI * hertz * i / 8_000)).toInt())
        }.toByteArray()
    }

    private companion object {
        const val MAX_UPLOAD_BYTES = 20 * 1024 * 1024
        const val MAX_VOICE_BYTES = 10 * 1024 * 1024
    }
}
