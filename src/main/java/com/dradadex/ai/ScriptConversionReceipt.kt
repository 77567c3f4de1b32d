/*
 * Builds a conversion receipt only from a job payload whose script ingestion fully finished, and
 * checks the job against other server JSON. completed turns the status and result into a receipt,
 * savedOutput checks that the script index holds exactly one live, non-empty script for the movie,
 * and outputScriptId reads the converted script's id from a job record that must match this
 * receipt's job.
 */
package com.dradadex.ai

import org.json.JSONArray
import org.json.JSONObject

data class ScriptConversionReceipt(val jobId: String, val episodes: Int) {
    companion object {
        fun completed(status: String, result: JSONObject?, jobId: String): ScriptConversionReceipt? {
            // A missing "accepted" counts as true, but a null result fails.
            if (status != "succeeded" || jobId.isBlank() || result?.optBoolean("accepted", true) != true) return null
            val ingestion = result.optJSONObject("ingestion") ?: return null
            if (ingestion.optString("mode") != "script_ingestion" || ingestion.optString("state") != "completed" ||
                ingestion.optBoolean("outcomeUncertain")) return null
            val total = countOf(ingestion, "totalChars") ?: return null
            val episodes = countOf(ingestion, "publishedEpisodes") ?: return null
            val processed = countOf(ingestion, "processedChars") ?: return null
            // Requires non-zero text, all of it processed, and at least one published episode.
            if (total == 0L || processed != total || episodes == 0L) return null
            return ScriptConversionReceipt(jobId, episodes.toInt())
        }

        private fun countOf(json: JSONObject, name: String): Long? {
            // Non-numeric values, including numeric strings, count as missing.
            val value = json.opt(name) as? Number ?: return null
            val number = value.toDouble(); val integer = value.toLong()
            // Accepts only whole numbers in 0..Int.MAX_VALUE: 3.0 gives 3, while 2.5, -1 and
            // larger values give null, so toInt in completed cannot overflow.
            return if (number.isFinite() && number >= 0 && number <= Int.MAX_VALUE && number == integer.toDouble()) integer else null
        }

        fun savedOutput(index: JSONObject, scriptId: String, movieId: String): Boolean {
            val matches = (index.optJSONArray("scripts") ?: JSONArray()).let { all ->
                (0 until all.length()).mapNotNull { i -> all.optJSONObject(i) }
            }.filter { it.optString("id") == scriptId && it.optString("movieId") == movieId }
            // Duplicate entries for the same id and movie count as not saved.
            val saved = matches.singleOrNull()
            // A positive contentLength or non-blank content both count as saved output.
            return saved != null && saved.optString("status") != "deleted" &&
                (saved.optInt("contentLength") > 0 || saved.optString("content").isNotBlank())
        }
    }

    fun outputScriptId(job: JSONObject, movieId: String): String? {
        if (job.optString("id") != jobId || job.optString("action") != "script.convertNovel" ||
            job.optString("status") != "succeeded") return null
        val scope = job.optJSONObject("scope") ?: return null
        if (scope.optString("movieId") != movieId) return null
        val scopeOutput = scope.optString("convertedScriptId")
        // Blank candidates are dropped and equal ones merged; none, or two different ids, give
        // null.
        return listOf(scopeOutput, scope.optString("scriptId"), job.optJSONObject("result")?.optString("scriptId").orEmpty())
            .filter(String::isNotBlank).toSet().singleOrNull()
    }
}
