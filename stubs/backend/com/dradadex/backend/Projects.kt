/*
 * Part of the backend stand-in: each account's movie projects, held in memory (project.list,
 * project.create, project.update with a new name or video settings, project.delete), and
 * cover.aiGenerate, a job whose result is a placeholder image coloured from the prompt. A
 * project is kept as the JSON the app sends, so that later actions can add to it; an uploaded
 * cover arrives as a data: URL and is served as a file.
 */
package com.dradadex.backend

import java.time.Instant
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Projects(private val backend: BackendStandIn) {
    private val projects = ConcurrentHashMap<String, MutableList<JSONObject>>()

    /** The fields of a project the app sets, with the values a new project starts with. */
    private val fields = mapOf(
        "name" to "", "type" to "院线电影", "style" to "", "styleCategory" to "", "styleSubtitle" to "", "stylePrompt" to "", "coverSource" to "bundled", "coverUrl" to "",
        "coverPrompt" to "", "status" to "in_progress", "videoResolution" to "480p", "videoAspectRatio" to "16:9",
        "videoSubtitleMode" to "none", "videoSubtitleFont" to "standard",
    )

    init {
        backend.action("project.list") { call ->
            JSONObject().put("projects", JSONArray(synchronized(of(call.account)) { of(call.account).map { JSONObject(it.toString()) } }))
        }
        backend.action("project.create") { call ->
            val start = JSONObject(fields).put("id", UUID.randomUUID().toString()).put("createdAt", Instant.now().toString())
            val project = changed(start, call.payload.optJSONObject("project") ?: JSONObject())
            of(call.account).add(0, project)
            JSONObject().put("project", project)
        }
        backend.action("project.update") { call ->
            val changes = call.payload.optJSONObject("project") ?: JSONObject()
            val list = of(call.account)
            synchronized(list) {
                val index = list.indexOf(find(call.account, changes.optString("id")))
                list[index] = changed(list[index], changes)
                JSONObject().put("project", list[index])
            }
        }
        backend.action("project.delete") { call ->
            of(call.account).remove(find(call.account, call.payload.optString("id")))
            JSONObject().put("id", call.payload.optString("id"))
        }
        backend.action("cover.aiGenerate") { call ->
            val prompt = call.payload.optString("prompt").trim()
            if (prompt.isEmpty()) throw BackendStandIn.ActionError("请输入封面描述")
            val job = backend.jobs.submit(call.account, "cover.aiGenerate") {
                JSONObject().put("url", backend.files.placeholder(prompt, 90, 135)).put("prompt", prompt)
            }
            JSONObject().put("jobId", job)
        }
    }

    /** The account's projects, newest first. */
    fun of(account: String): MutableList<JSONObject> = projects.getOrPut(account) { Collections.synchronizedList(mutableListOf()) }

    fun find(account: String, id: String): JSONObject =
        of(account).firstOrNull { it.optString("id") == id } ?: throw BackendStandIn.ActionError("影片不存在", 404)

    /** The list lists keeps for the call's project (movieId), which must be the account's. */
    fun projectList(call: BackendStandIn.ActionCall, lists: ConcurrentHashMap<String, MutableList<JSONObject>>): MutableList<JSONObject> {
        val movieId = call.payload.optString("movieId")
        find(call.account, movieId)
        return lists.getOrPut("${call.account}/$movieId") { Collections.synchronizedList(mutableListOf()) }
    }

    /** A copy of the project with the known fields the app sent; a name is required. */
    private fun changed(project: JSONObject, changes: JSONObject): JSONObject {
        val next = JSONObject(project.toString())
        fields.keys.filter(changes::has).forEach { next.put(it, changes.optString(it).trim()) }
        if (next.optString("name").isBlank()) throw BackendStandIn.ActionError("请输入影片名称")
        val cover = next.optString("coverUrl")
        if (cover.startsWith("data:")) {
            val mimeType = cover.substringAfter("data:").substringBefore(';')
            val bytes = runCatching { Base64.getDecoder().decode(cover.substringAfter(',')) }.getOrNull()
            if (!mimeType.startsWith("image/") || bytes == null || bytes.isEmpty()) throw BackendStandIn.ActionError("图片读取失败")
            next.put("coverUrl", backend.files.put(mimeType, bytes))
        }
        return next.put("updatedAt", Instant.now().toString())
    }
}
