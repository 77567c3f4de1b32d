/*
 * Part of the backend stand-in: each account's library resources (resource.list, create, update,
 * delete), the files attached to their prompts (resource.uploadReference keeps them through files;
 * resource.syncReferences sets the ones a resource lists) and resource.aiGenerate, a job whose
 * result is a placeholder image computed from the prompt.
 */
package com.dradadex.backend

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
    private val fields = listOf("type", "name", "description", "prompt", "style", "imageUrl", "tags", "useReferences")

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

    private fun of(account: String) = resources.getOrPut(account) { ConcurrentHashMap() }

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

    private companion object {
        const val MAX_UPLOAD_BYTES = 20 * 1024 * 1024
    }
}
