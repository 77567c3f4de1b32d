/*
 * Part of the backend stand-in: each episode's storyboard, held in memory (storyboard.get). A plain
 * stand-in for the AI: scene.storyboardDraft, a job, makes one segment per scene of the episode's
 * script (per paragraph without scene headings); shot.aiGenerate, a job, writes a shot's text from
 * its prompt. shot.create and shot.update keep shots, and an update made against a shot changed
 * since (its title, text or updatedAt) is refused. The video jobs (video.segmentGenerate,
 * .segmentRegenerate, .vfxGenerate, .hdrConvert) end with the plain clip stubs/backend/placeholder.mp4
 * served through files. The episode keeps its segment and video counts.
 */
package com.dradadex.backend

import com.dradadex.backend.BackendStandIn.ActionError
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Storyboards(private val backend: BackendStandIn) {
    private val boards = ConcurrentHashMap<String, JSONObject>()
    private val clip by lazy { File("stubs/backend/placeholder.mp4").readBytes() }
    private val framings = listOf("远景", "全景", "中景", "近景", "特写")
    private val speaker = Regex("""^([^\s：:，。]{1,12})[：:]""", RegexOption.MULTILINE)
    private val sceneHeading = Regex("""^\s*(场景|内景|外景|INT\.|EXT\.)""")

    init {
        backend.action("storyboard.get") { call -> JSONObject().put("storyboards", JSONArray().put(copy(board(call)))) }
        backend.action("scene.storyboardDraft") { call ->
            val board = board(call)
            val scenes = scenes(backend.episodes.find(call).optString("scriptText"))
            if (scenes.isEmpty()) throw ActionError("剧本为空，请先写剧本")
            JSONObject().put("jobId", backend.jobs.submit(call.account, "scene.storyboardDraft") {
                synchronized(board) {
                    board.put("segments", JSONArray(scenes.mapIndexed { index, text -> shot(index, "镜头 ${index + 1}", text) }))
                    count(call, board)
                }
                JSONObject().put("storyboardId", board.getString("id")).put("segments", scenes.size)
            })
        }
        backend.action("shot.create") { call ->
            val board = board(call, true)
            synchronized(board) {
                val shots = board.getJSONArray("segments")
                val shot = edited(shot(shots.length(), "", ""), call.payload)
                shots.put(shot)
                count(call, board)
                JSONObject().put("segment", copy(shot))
            }
        }
        backend.action("shot.update") { call ->
            val board = board(call, true)
            synchronized(board) {
                val shot = find(board, call)
                val payload = call.payload
                if (payload.optString("expectedTitle") != shot.optString("title") || payload.optString("expectedText").trim() != shot.optString("text").trim() ||
                    payload.has("expectedUpdatedAt") && payload.optString("expectedUpdatedAt") != shot.optString("updatedAt")
                ) throw ActionError("此镜头已在其他位置修改，请刷新后再编辑，当前输入已保留", 409)
                JSONObject().put("segment", copy(edited(shot, payload)))
            }
        }
        backend.action("shot.aiGenerate") { call ->
            val board = board(call, true)
            val shot = synchronized(board) { find(board, call) }
            JSONObject().put("jobId", backend.jobs.submit(call.account, "shot.aiGenerate") {
                synchronized(board) {
                    val idea = call.payload.optString("prompt").ifBlank { shot.optString("text") }.lines().filterNot { it.startsWith("【") }.joinToString("\n").trim()
                    val subject = speaker.find(idea)?.groupValues?.get(1) ?: "画面中心"
                    stamp(shot.put("text", "$idea\n【${shot.optString("shot")}】镜头对准$subject，${shot.optInt("durationSeconds")} 秒".trim()))
                    JSONObject().put("segmentTextComplete", true).put("storyboards", JSONArray().put(copy(board)))
                }
            })
        }
        listOf("video.segmentGenerate", "video.segmentRegenerate", "video.vfxGenerate", "video.hdrConvert").forEach { action ->
            backend.action(action) { call -> video(call, action) }
        }
    }

    /** The episode's board, made empty at first; with check, the board the payload names must be it. */
    private fun board(call: BackendStandIn.ActionCall, check: Boolean = false): JSONObject {
        val episode = backend.episodes.find(call)
        val board = boards.getOrPut("${call.account}/${call.payload.optString("movieId")}/${episode.optString("id")}") {
            JSONObject().put("id", UUID.randomUUID().toString()).put("movieId", call.payload.optString("movieId"))
                .put("episodeId", episode.optString("id")).put("segments", JSONArray())
        }
        if (check && call.payload.optString("storyboardId") != board.optString("id")) throw ActionError("无法唯一确定当前分集的分镜，请刷新后重试。")
        return synchronized(board) { board.put("episodeNumber", episode.optString("number")) }
    }

    /** Starts a video job of the shot; it ends with the placeholder clip as the shot's video. */
    private fun video(call: BackendStandIn.ActionCall, action: String): JSONObject {
        if (backend.accounts.availability[action] == false) throw ActionError("该功能暂未开放")
        val board = board(call)
        synchronized(board) {
            val shot = find(board, call)
            when {
                shot.optString("videoStatus") in setOf("queued", "running") -> throw ActionError("该片段的视频正在生成")
                action == "video.segmentGenerate" && shot.optBoolean("generated") -> throw ActionError("该片段已有视频，请选择重新生成")
                action in setOf("video.vfxGenerate", "video.hdrConvert") && !shot.optBoolean("generated") -> throw ActionError("请先生成视频")
            }
            val job = backend.jobs.submit(call.account, action) {
                synchronized(board) {
                    val url = backend.files.put("video/mp4", clip, "${UUID.randomUUID()}.mp4")
                    shot.put("videoUrl", url).put("generated", true).put("videoStatus", "succeeded")
                        .put("processingAction", if (action.startsWith("video.segment")) "" else action)
                    count(call, board)
                    JSONObject().put("segmentId", shot.getString("id")).put("videoUrl", url)
                }
            }
            shot.put("videoJobId", job).put("videoStatus", "queued").put("videoEditPrompt", call.payload.optString("videoEditPrompt"))
            return JSONObject().put("jobId", job)
        }
    }

    /** The script's scenes: text from one scene heading to the next, or its paragraphs without headings. */
    private fun scenes(script: String): List<String> {
        val lines = script.lines()
        if (lines.none(sceneHeading::containsMatchIn)) return script.split(Regex("""\n\s*\n""")).map(String::trim).filter(String::isNotEmpty)
        val scenes = mutableListOf<StringBuilder>()
        lines.dropWhile { !sceneHeading.containsMatchIn(it) }.forEach { if (sceneHeading.containsMatchIn(it)) scenes += StringBuilder(it) else scenes.last().append('\n').append(it) }
        return scenes.map { it.trim().toString() }
    }

    private fun shot(index: Int, title: String, text: String) = stamp(
        JSONObject().put("id", UUID.randomUUID().toString()).put("title", title).put("text", text).put("shot", framings[index % framings.size])
            .put("role", speaker.find(text)?.groupValues?.get(1).orEmpty()).put("durationSeconds", (text.length / 3).coerceIn(4, 30))
            .put("generated", false).put("references", JSONArray()),
    )

    /** The shot with what the app sent; a title, a text and 4 to 30 seconds are required. */
    private fun edited(shot: JSONObject, payload: JSONObject): JSONObject {
        val title = payload.optString("title").trim()
        val text = payload.optString("text").trim()
        if (title.isEmpty() || text.isEmpty()) throw ActionError("请填写镜头名称和分镜剧本")
        if (payload.optInt("durationSeconds") !in 4..30) throw ActionError("每段视频请选择 4 至 30 整数秒；更长的剧本请先拆成多个片段。")
        listOf("resolution", "aspectRatio", "subtitleMode", "subtitleFont").forEach { if (payload.has(it)) shot.put(it, payload.optString(it)) }
        return stamp(
            shot.put("title", title).put("text", text).put("durationSeconds", payload.optInt("durationSeconds"))
                .put("role", speaker.find(text)?.groupValues?.get(1).orEmpty()).put("references", payload.optJSONArray("references") ?: JSONArray()),
        )
    }

    private fun find(board: JSONObject, call: BackendStandIn.ActionCall): JSONObject =
        shots(board).firstOrNull { it.optString("id") == call.payload.optString("segmentId") } ?: throw ActionError("镜头不存在", 404)

    /** The account's shots as held, for whatever stands in for another device. */
    fun shots(account: String) = boards.filterKeys { it.startsWith("$account/") }.values.flatMap(::shots)

    private fun shots(board: JSONObject) = board.getJSONArray("segments").let { a -> (0 until a.length()).map(a::getJSONObject) }

    /** The episode's counts follow its board. */
    private fun count(call: BackendStandIn.ActionCall, board: JSONObject) {
        val shots = shots(board)
        backend.episodes.find(call).put("segments", shots.size).put("generatedVideos", shots.count { it.optBoolean("generated") })
    }

    private fun stamp(shot: JSONObject) = shot.put("updatedAt", Instant.now().toString())

    private fun copy(value: JSONObject) = synchronized(value) { JSONObject(value.toString()) }
}
