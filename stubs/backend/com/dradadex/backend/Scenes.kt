/*
 * Part of the backend stand-in: a project's scenes, found in its episodes' scripts. scene.list
 * gives them (a line starting 场景, 内景, 外景, INT. or EXT. heads one, the lines under it describe
 * it), each with its set: the account's library resource of type "scene" made for it (metadata
 * movieId and sceneId). scene.enrich, a job, gives a scene's description with the setting its
 * heading tells (inside or outside, day or night, the place it names).
 */
package com.dradadex.backend

import org.json.JSONArray
import org.json.JSONObject

class Scenes(private val backend: BackendStandIn) {
    private val heading = Regex("""^\s*(场景|場景|内景|外景|INT\.|EXT\.)""", RegexOption.IGNORE_CASE)

    init {
        backend.action("scene.list") { call -> JSONObject().put("scenes", JSONArray(scenes(call))) }
        backend.action("scene.enrich") { call ->
            val scene = scenes(call).firstOrNull { it.getString("id") == call.payload.optString("sceneId") } ?: throw BackendStandIn.ActionError("场景不存在", 404)
            val name = scene.getString("name")
            val setting = listOf("内景" to "室内", "INT." to "室内", "外景" to "室外", "EXT." to "室外", "夜" to "夜晚", "NIGHT" to "夜晚", "日" to "白天", "DAY" to "白天")
                .filter { it.first in name.uppercase() }.map { it.second }.distinct()
            val place = name.replace(heading, "").substringBefore(" - ").trim(' ', ':', '：').takeUnless { it.isEmpty() || Regex("""S?\s*\d+""").matches(it) }
            val text = listOf(scene.getString("description").ifBlank { name }, (setting + listOfNotNull(place?.let { "${it}的陈设、光线与质感" })).joinToString("，"))
            JSONObject().put("jobId", backend.jobs.submit(call.account, "scene.enrich") { JSONObject().put("description", text.filter(String::isNotBlank).joinToString("\n")) })
        }
    }

    /** The scenes of the project's episodes in order, ids "<episode id>/<n>", each with its set when it has one. */
    private fun scenes(call: BackendStandIn.ActionCall): List<JSONObject> {
        val movieId = call.payload.optString("movieId")
        val episodes = backend.episodes.of(call).let { synchronized(it) { it.toList() } }.filterNot { it.optString("scriptText").startsWith("dradadex:") }
        val sets = backend.library.of(call.account).values.map { synchronized(it) { JSONObject(it.toString()) } }
            .filter { it.optString("type") == "scene" && it.optJSONObject("metadata")?.optString("movieId") == movieId }
            .associateBy { it.getJSONObject("metadata").optString("sceneId") }
        return episodes.flatMap { episode ->
            val found = mutableListOf<Pair<String, StringBuilder>>()
            episode.optString("scriptText").lines().forEach { line ->
                if (heading.containsMatchIn(line)) found += line.trim() to StringBuilder() else found.lastOrNull()?.second?.appendLine(line.trim())
            }
            found.mapIndexed { index, (name, text) ->
                val id = "${episode.optString("id")}/${index + 1}"
                JSONObject().put("id", id).put("name", name).put("description", text.toString().trim().take(300))
                    .put("episodeId", episode.optString("id")).put("episodeTitle", episode.optString("title")).putOpt("set", sets[id])
            }
        }
    }
}
