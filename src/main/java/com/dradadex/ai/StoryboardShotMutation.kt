/*
 * Finds the single storyboard that belongs to a movie and episode inside a JSON list, pulls a
 * finished segment out of it, and builds the JSON request for creating or editing a shot. `board`
 * is the shared lookup. `completeSegment` runs it on a payload's `storyboards` array. `payload`
 * expects a board that such a lookup returned. For edits, `payload` also checks that the segment
 * has not changed since the caller read it, and carries over that segment's stored settings.
 */
package com.dradadex.ai

import org.json.JSONArray
import org.json.JSONObject

object StoryboardShotMutation {
    fun completeSegment(
        payload: JSONObject,
        movieId: String,
        episodeId: String,
        number: String,
        segmentId: String
    ): JSONObject? {
        // Returns null unless the payload says segment text is complete; a missing board or
        // segments array also gives null.
        if (!payload.optBoolean("segmentTextComplete")) return null
        val boards = payload.optJSONArray("storyboards") ?: JSONArray()
        val board = board(boards, movieId, episodeId, number) ?: return null
        val segments = board.optJSONArray("segments") ?: return null
        // A duplicated segment id, preview text or blank text all give null instead of a segment.
        return (0 until segments.length())
            .mapNotNull { segments.optJSONObject(it) }
            .singleOrNull { it.optString("id") == segmentId }
            ?.takeIf { !it.optBoolean("textIsPreview") && it.optString("text").isNotBlank() }
    }

    fun board(
        boards: JSONArray,
        movieId: String,
        episodeId: String,
        number: String
    ): JSONObject? {
        // Blank ids never match, so callers get null instead of a board from another episode.
        if (movieId.isBlank() || episodeId.isBlank()) return null
        val forMovie = (0 until boards.length())
            .mapNotNull { boards.optJSONObject(it) }
            .filter { it.optString("movieId") == movieId }
        // For example, "abc-ep-3" gives {"abc-ep-3", "abc"}; an id without that suffix gives a
        // one-element set.
        val identifiers = setOf(
            episodeId,
            episodeId.replace(Regex("-ep-[0-9]+$"), "")
        )
        // Without a direct episode match, fall back to boards tied to the script and episode number
        val matches = forMovie.filter {
            it.optString("episodeId") == episodeId
        }.ifEmpty {
            // The fallback needs a board with no episode id, a script id in `identifiers` and a
            // numeric episode number equal to `number`; a non-numeric `number` parses to null and
            // never matches, because the board value is checked non-null first.
            forMovie.filter { board ->
                board.optString("episodeId").isBlank() &&
                    board.optString("scriptId") in identifiers &&
                    board.optString("episodeNumber").toIntOrNull() != null &&
                    board.optString("episodeNumber").toIntOrNull() == number.toIntOrNull()
            }
        }
        // Two or more matches, or a match without an id, give null rather than picking one.
        return matches.singleOrNull()?.takeIf { it.optString("id").isNotBlank() }
    }

    fun payload(
        board: JSONObject,
        movieId: String,
        id: String,
        title: String,
        text: String,
        duration: Int,
        resolution: String,
        ratio: String,
        originalTitle: String? = null,
        originalText: String? = null
    ): JSONObject {
        if (board.optString("movieId") != movieId || board.optString("id").isBlank())
            throw IllegalArgumentException("无法唯一确定当前分集的分镜，请刷新后重试。")
        // The range is inclusive, so 4 and 30 pass and 3 or 31 throw.
        if (duration !in 4..30) throw IllegalArgumentException(
            "每段视频请选择 4 至 30 整数秒；更长的剧本请先拆成多个片段。"
        )
        if (title.isBlank() || text.isBlank())
            throw IllegalArgumentException("请填写镜头名称和分镜剧本")
        // New shots send an empty processing action; the edit branch below replaces it.
        val payload = JSONObject()
            .put("movieId", movieId)
            .put("storyboardId", board.optString("id"))
            .put("segmentId", id)
            .put("title", title)
            .put("text", text)
            .put("durationSeconds", duration)
            .put("resolution", resolution)
            .put("aspectRatio", ratio)
            .put("processingAction", "")
        // A non-null original text marks an edit, which is rejected if the stored segment's
        // trimmed text or exact title differs from what the caller started from.
        if (originalText != null) {
            val segments = board.optJSONArray("segments").orEmpty()
            val segment = (0 until segments.length())
                .mapNotNull { segments.optJSONObject(it) }
                .firstOrNull { it.optString("id") == id }
            if (
                segment == null ||
                segment.optString("text").trim() != originalText.trim() ||
                segment.optString("title") != originalTitle
            ) {
                throw IllegalArgumentException("此镜头已在其他位置修改，请刷新后再编辑，当前输入已保留")
            }
            // Subtitle keys are copied only when the segment metadata has them; blank metadata
            // resolution or ratio falls back to the caller's values.
            val source = segment.optJSONObject("metadata") ?: JSONObject()
            listOf("subtitleMode", "subtitleFont").forEach { key ->
                if (source.has(key)) payload.put(key, source.get(key))
            }
            // The expected values are the stored, untrimmed text and title.
            payload
                .put("expectedText", segment.optString("text"))
                .put("expectedTitle", segment.optString("title"))
                .put(
                    "resolution",
                    source.optString("resolution").ifBlank { resolution }
                )
                .put(
                    "aspectRatio",
                    source.optString("aspectRatio").ifBlank { ratio }
                )
                .put("processingAction", source.optString("processingAction"))
        }
        return payload
    }

    private fun JSONArray?.orEmpty(): JSONArray {
        return this ?: JSONArray()
    }
}
