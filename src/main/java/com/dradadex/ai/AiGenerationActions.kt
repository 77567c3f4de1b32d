/*
 * Decides which action requests count as AI generation work and derives identifiers for tracking
 * them. A payload becomes a SHA-256 intent hash or a JSON target key. A server response becomes a
 * set of job IDs, and bootstrap action descriptors become an availability flag. The object keeps
 * no mutable state.
 */
package com.dradadex.ai

import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

object AiGenerationActions {
	val terminalStatuses = setOf("succeeded", "failed", "canceled", "cancelled", "external")
	val actions = setOf(
		"cover.aiGenerate",
		"script.aiChat",
		"script.aiOutline",
		"script.aiPolish",
		"script.polishScene",
		"script.polishFull",
		"script.detectFormat",
		"script.convertNovel",
		"scene.storyboardDraft",
		"role.aiCreate",
		"dialogue.aiSuggest",
		"action.aiSuggest",
		"shot.aiGenerate",
		"sound.ttsPreview",
		"sound.aiGenerate",
		"resource.aiGenerate",
		"resource.speechPreview",
		"video.segmentGenerate",
		"video.segmentRegenerate",
		"video.vfxGenerate",
		"video.hdrConvert"
	)

	/**
	 * Collects non-blank IDs from the top-level jobId, result.jobId and result.jobIds. Duplicates
	 * collapse in the set. For example, {"jobId":"a","result":{"jobIds":["a","b"]}} yields {a, b}.
	 */
	fun jobIds(response: JSONObject): Set<String> {
		val result = response.optJSONObject("result")
		return buildSet {
			listOf(response.optString("jobId"), result?.optString("jobId").orEmpty()).forEach { id ->
				if (id.isNotBlank()) add(id)
			}
			result?.optJSONArray("jobIds")?.let { values ->
				(0 until values.length()).map(values::optString)
					.filterTo(this) { it.isNotBlank() }
			}
		}
	}

	/**
	 * A failed or canceled status counts only when the response also carries at least one job ID.
	 */
	fun failedReceipt(response: JSONObject): Boolean =
		response.optString("status") in setOf("failed", "canceled", "cancelled") &&
			jobIds(response).isNotEmpty()

	/**
	 * The first matching descriptor that has an "available" key decides. Otherwise, including when
	 * bootstrap is null, every action except the two video effect actions is treated as available.
	 */
	fun available(action: String, bootstrap: JSONObject?): Boolean {
		val descriptors = bootstrap?.optJSONArray("actions") ?: JSONArray()
		for (index in 0 until descriptors.length()) {
			val item = descriptors.optJSONObject(index) ?: continue
			if (item.optString("id") == action && item.has("available")) {
				return item.optBoolean("available")
			}
		}
		return action !in setOf("video.vfxGenerate", "video.hdrConvert")
	}

	// Serializes with sorted keys and without clientRequestId, so equal intents produce equal text.
	private fun canonical(value: Any?): String = when (value) {
		is JSONObject -> value.keys().asSequence()
			.filterNot { it == "clientRequestId" }
			.sorted()
			.joinToString(prefix = "{", postfix = "}") { key ->
				JSONObject.quote(key) + ":" + canonical(value.opt(key))
			}
		is JSONArray -> (0 until value.length()).joinToString(prefix = "[", postfix = "]") {
			canonical(value.opt(it))
		}
		is String -> JSONObject.quote(value)
		else -> value?.toString() ?: "null"
	}

	/**
	 * Produces 64 lowercase hex characters from the action followed directly by the canonical
	 * payload, so key order and clientRequestId do not change the result.
	 */
	fun intentKey(action: String, payload: JSONObject): String {
		val canonical = canonical(payload)
		val digest = MessageDigest.getInstance("SHA-256")
			.digest((action + canonical).toByteArray(Charsets.UTF_8))
		return digest.joinToString("") { "%02x".format(it) }
	}

	/**
	 * Import and save actions count only when a detect or convert flag is set, or when importType
	 * is "reparse". resource.syncReferences counts unless dryRun is true.
	 */
	fun includes(action: String, payload: JSONObject): Boolean =
		action in actions ||
			(action == "resource.syncReferences" && !payload.optBoolean("dryRun", false)) ||
			(action in setOf("script.importNovel", "script.importScript", "script.save") &&
				(listOf("detect", "convert", "detectFormat", "convertNovel").any {
					// A flag counts unless it is missing or lowercases to "", "false", "0" or
					// "null"; for example, "TRUE" counts and 0 does not.
					payload.opt(it)?.toString()?.lowercase() !in listOf(null, "", "false", "0", "null")
				} || payload.optString("importType") == "reparse"))

	fun targetKey(action: String, payload: JSONObject, scope: String): String {
		val bucket = when (action) {
			"video.segmentGenerate", "video.segmentRegenerate" -> "video.segmentGenerate"
			else -> action
		}
		// The anchor is the first non-blank ID field with its key prefixed, such as
		// "segmentId:s1". Failing that it is the title, then character, then scope. Both segment
		// actions share one bucket, so they produce the same key.
		val anchor = listOf("resourceId", "segmentId", "episodeId", "scriptId", "id")
			.firstNotNullOfOrNull { key ->
				payload.optString(key).trim().takeIf(String::isNotBlank)?.let { "$key:$it" }
			}
			?: payload.optString("title").ifBlank {
				payload.optString("character").ifBlank { scope }
			}
		return JSONObject()
			.put("action", bucket)
			.put("movie", payload.optString("movieId"))
			.put("target", anchor)
			.toString()
	}
}
