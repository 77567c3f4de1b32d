/*
 * Part of the backend stand-in: each project's episodes, held in memory (episode.list, .get,
 * .create, .update, .delete, and script.save for the script editor), and the script imports, a plain stand-in for the AI:
 * script.detectFormat tells a novel from a script and counts its chapter headings ("第一章 …",
 * "第2章", "Chapter 3"); script.importNovel keeps a novel, and script.convertNovel, a job, turns it
 * into one episode per chapter (each paragraph a scene) while a placeholder episode carries the
 * markers the app reads; script.importScript, a job, takes a script as it is, one episode per
 * heading. A chapter without text fails the conversion.
 */
package com.dradadex.backend

import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Episodes(private val backend: BackendStandIn) {
    private val episodes = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val novels = ConcurrentHashMap<String, JSONObject>()
    private val heading = Regex("""^\s*(第[0-9０-９一二三四五六七八九十百千零〇两]+[章集回节]|(chapter|episode)\s+\d+)(\s.*)?$""", RegexOption.IGNORE_CASE)
    private val scriptLine = Regex("""^(场景|内景|外景|INT\.|EXT\.|△|【)|^[^\s：:，。]{1,12}[：:]""")

    init {
        backend.action("episode.list") { call ->
            val list = of(call)
            JSONObject().put("episodes", JSONArray(synchronized(list) { list.map(::indexOnly) }))
        }
        backend.action("episode.get") { call -> JSONObject().put("episode", find(call)) }
        backend.action("episode.create") { call ->
            val list = of(call)
            val episode = edited(JSONObject().put("id", UUID.randomUUID().toString()).put("createdAt", Instant.now().toString()), call)
            synchronized(list) { list += episode; renumber(list) }
            JSONObject().put("episode", episode)
        }
        backend.action("episode.update") { call ->
            val episode = find(call, call.payload.optJSONObject("episode")?.optString("id").orEmpty())
            if (isPlaceholder(episode)) throw BackendStandIn.ActionError("转换中的分集不能编辑")
            synchronized(episode) { JSONObject().put("episode", edited(episode, call)) }
        }
        backend.action("episode.delete") { call ->
            val list = of(call)
            val episode = find(call)
            synchronized(list) { list.remove(episode); renumber(list) }
            JSONObject().put("deleted", episode.optString("id")).put("remaining", list.count { !isPlaceholder(it) })
        }
        backend.action("script.save") { call ->
            val episode = find(call)
            if (isPlaceholder(episode)) throw BackendStandIn.ActionError("转换中的分集不能编辑")
            val script = call.payload.optString("scriptText")
            synchronized(episode) { JSONObject().put("episode", episode.put("scriptText", script).put("scenes", scenes(script)).put("updatedAt", Instant.now().toString())) }
        }
        backend.action("script.detectFormat") { call ->
            val text = text(call)
            val headings = text.lines().filter(heading::matches).map(String::trim)
            val lines = text.lines().filter { it.isNotBlank() && !heading.matches(it) }
            val script = lines.isNotEmpty() && lines.count { scriptLine.containsMatchIn(it.trim()) } * 5 >= lines.size * 2
            val result = JSONObject().put("format", if (script) "script" else "novel").put("chapters", headings.size)
                .put("headings", JSONArray(headings)).put("totalChars", text.length)
            JSONObject().put("jobId", backend.jobs.submit(call.account, "script.detectFormat") { result })
        }
        backend.action("script.importNovel") { call ->
            backend.projects.find(call.account, call.payload.optString("movieId"))
            val novel = JSONObject().put("id", UUID.randomUUID().toString()).put("account", call.account)
                .put("movieId", call.payload.optString("movieId")).put("title", call.payload.optString("title").trim())
                .put("content", text(call)).put("status", "imported")
            novels[novel.getString("id")] = novel
            JSONObject().put("scriptId", novel.getString("id")).put("contentLength", novel.getString("content").length)
        }
        backend.action("script.convertNovel") { call ->
            val novel = novels[call.payload.optString("scriptId")]?.takeIf { it.optString("account") == call.account && it.optString("movieId") == call.payload.optString("movieId") }
                ?: throw BackendStandIn.ActionError("资源不存在", 404)
            ingest(call, novel.getString("content"), novel.optString("title"), novel.getString("id"))
        }
        backend.action("script.importScript") { call -> ingest(call, text(call), call.payload.optString("title").trim(), "") }
    }

    /**
     * Starts the job that makes the text's episodes; a novel's conversion shows as a placeholder
     * episode meanwhile, the same one when it is converted again.
     */
    private fun ingest(call: BackendStandIn.ActionCall, text: String, title: String, scriptId: String): JSONObject {
        val list = of(call)
        val convert = scriptId.isNotEmpty()
        val earlier = list.firstOrNull { convert && isPlaceholder(it) && it.optString("scriptId") == scriptId }
        val placeholder = (earlier ?: JSONObject().put("id", UUID.randomUUID().toString())).put("title", title.ifBlank { "小说转剧本" })
            .put("status", "converting").put("scriptText", "dradadex:script-conversion-placeholder\n[状态] 正在生成")
        val action = if (convert) "script.convertNovel" else "script.importScript"
        val job = backend.jobs.submit(call.account, action) {
            try {
                val made = chapters(text, title).map { (name, body) ->
                    if (body.isBlank()) throw BackendStandIn.ActionError("有章节没有正文，无法转为剧本")
                    val script = if (!convert) body else body.lines().filter(String::isNotBlank)
                        .mapIndexed { index, paragraph -> "场景 S${index + 1}\n${paragraph.trim()}" }.joinToString("\n\n")
                    JSONObject().put("id", UUID.randomUUID().toString()).put("title", name).put("scriptText", "$name\n\n$script")
                        .put("scenes", scenes(script)).put("note", "").put("createdAt", Instant.now().toString())
                }
                synchronized(list) { list.remove(placeholder); list += made; renumber(list) }
                JSONObject().put("accepted", true).put("scriptId", scriptId).put("episodes", JSONArray(made.map { it.getString("id") }))
                    .put("ingestion", JSONObject().put("mode", "script_ingestion").put("state", "completed").put("outcomeUncertain", false)
                        .put("totalChars", text.length).put("processedChars", text.length).put("publishedEpisodes", made.size))
            } catch (error: BackendStandIn.ActionError) {
                placeholder.put("scriptText", "dradadex:script-conversion-placeholder\n[状态] 转剧本失败\n${error.message}").put("status", "failed")
                throw error
            }
        }
        placeholder.put("jobId", job).put("scriptId", scriptId)
        if (convert && earlier == null) list += placeholder
        return JSONObject().put("jobId", job)
    }

    /** The text's chapters as (heading, body); text before the first heading goes with it, and a text without headings is one chapter. */
    private fun chapters(text: String, title: String): List<Pair<String, String>> {
        val found = mutableListOf("" to StringBuilder())
        text.lines().forEach { line ->
            if (heading.matches(line)) found += line.trim() to StringBuilder() else found.last().second.appendLine(line)
        }
        if (found.size > 1) found.removeAt(0).second.takeIf(CharSequence::isNotBlank)?.let { found[0].second.insert(0, it) }
        return found.map { (name, body) -> name.ifEmpty { title.ifBlank { "第1集" } } to body.toString().trim() }
    }

    private fun scenes(script: String) = script.lines().count { Regex("""^(场景|内景|外景|INT\.|EXT\.)""").containsMatchIn(it.trim()) }

    private fun text(call: BackendStandIn.ActionCall): String =
        call.payload.optString("text").replace("\r\n", "\n").trim().ifEmpty { throw BackendStandIn.ActionError("请粘贴正文或选择文件") }

    /** The project's episodes; the project must be the account's. */
    fun of(call: BackendStandIn.ActionCall) = backend.projects.projectList(call, episodes)

    fun find(call: BackendStandIn.ActionCall, id: String = call.payload.optString("episodeId")): JSONObject =
        of(call).firstOrNull { it.optString("id") == id } ?: throw BackendStandIn.ActionError("分集不存在", 404)

    private fun isPlaceholder(episode: JSONObject) = episode.optString("scriptText").startsWith("dradadex:script-conversion-placeholder")

    /** An episode as the list gives it: a placeholder whole, the others without their script. */
    private fun indexOnly(episode: JSONObject) = JSONObject(episode.toString()).apply {
        if (!isPlaceholder(episode)) { remove("scriptText"); remove("note"); put("scriptIndexOnly", true) }
    }

    /** The episode with the title, script and note the app sent; a title is required. */
    private fun edited(episode: JSONObject, call: BackendStandIn.ActionCall): JSONObject {
        val changes = call.payload.optJSONObject("episode") ?: JSONObject()
        val title = changes.optString("title").trim().ifEmpty { throw BackendStandIn.ActionError("请输入分集标题") }
        val script = changes.optString("scriptText")
        return episode.put("title", title).put("scriptText", script).put("note", changes.optString("note").trim())
            .put("scenes", scenes(script)).put("updatedAt", Instant.now().toString())
    }

    /** Episodes are numbered in order, placeholders left out. */
    private fun renumber(list: MutableList<JSONObject>) {
        var number = 0
        list.forEach { it.put("number", if (isPlaceholder(it)) "" else "${++number}") }
    }
}
