/*
 * Part of the backend stand-in: each project's own resources, copies of the account's library
 * resources held in memory. project.resource.list gives them, project.resource.import copies a
 * library resource into the project, and project.resource.replace makes a copy another resource
 * (the image, type, name, description and prompt the app sends).
 */
package com.dradadex.backend

import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class ProjectResources(private val backend: BackendStandIn) {
    private val resources = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val fields = listOf("imageUrl", "type", "name", "description", "prompt")

    init {
        backend.action("project.resource.list") { call ->
            val list = of(call)
            JSONObject().put("resources", JSONArray(synchronized(list) { list.map { JSONObject(it.toString()) } }))
        }
        backend.action("project.resource.import") { call ->
            val source = backend.library.of(call.account)[call.payload.optString("resourceId")] ?: throw BackendStandIn.ActionError("资源不存在", 404)
            val copy = JSONObject(synchronized(source) { source.toString() }).put("id", UUID.randomUUID().toString())
                .put("sourceId", source.getString("id")).put("updatedAt", Instant.now().toString())
            of(call) += copy
            JSONObject().put("resource", JSONObject(copy.toString()))
        }
        backend.action("project.resource.replace") { call ->
            val list = of(call)
            val next = call.payload.optJSONObject("resource") ?: JSONObject()
            if (next.optString("name").isBlank()) throw BackendStandIn.ActionError("请填写名称")
            synchronized(list) {
                val index = list.indexOfFirst { it.optString("id") == call.payload.optString("id") }
                if (index < 0) throw BackendStandIn.ActionError("资源不存在", 404)
                list[index] = JSONObject().put("id", list[index].getString("id")).put("updatedAt", Instant.now().toString())
                fields.forEach { list[index].put(it, next.optString(it)) }
                JSONObject().put("resource", JSONObject(list[index].toString()))
            }
        }
    }

    private fun of(call: BackendStandIn.ActionCall) = backend.projects.projectList(call, resources)
}
