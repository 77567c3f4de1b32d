/*
 * Turns a job's status and progress JSON into a one-line translated estimate of the time left, or
 * an empty string when nothing should be shown. The checks run in a fixed order: an inactive
 * status or a wait for credits, then a "waiting" state, then a stale or missing timestamp, then an
 * "overdue" state, then a bad remainingSeconds. Only a fresh "estimated" state with 0 < seconds ≤
 * 7 days produces a number.
 */
package com.dradadex.ai

import java.text.NumberFormat
import java.time.Instant
import kotlin.math.ceil

import org.json.JSONObject

object JobTimeEstimate {
    fun text(status: String, result: JSONObject?, nowMillis: Long = System.currentTimeMillis(), translate: (String) -> String): String {
        if (status !in setOf("queued", "running")) return ""
        if (result?.optJSONObject("progress")?.optString("waitingReason") == "insufficient_credits") return ""
        val eta = result?.optJSONObject("progress")?.optJSONObject("eta")
        val state = eta?.optString("state").orEmpty()
        if (state == "waiting") return translate("等待前序片段，暂无法预估")
        // A missing or unparseable updatedAt becomes null and so falls through to the "cannot
        // estimate" message below.
        val updatedAt = runCatching { Instant.parse(eta?.optString("updatedAt")).toEpochMilli() }.getOrNull()
        val estimateAge = updatedAt?.let { nowMillis - it }
        // Only estimates updated within the last 90 seconds (allowing 5 seconds of clock skew) are shown.
        if (estimateAge == null || estimateAge !in -5_000L..90_000L) return translate("暂无法预估完成时间")
        if (state == "overdue") return translate("已超过预估时间，仍在处理中")
        val remaining = (eta?.opt("remainingSeconds") as? Number)?.toDouble()
        if (state != "estimated" || remaining == null || !remaining.isFinite() || remaining <= 0 || remaining > 7 * 24 * 60 * 60) {
            return translate("暂无法预估完成时间")
        }
        // Rounds up, so 12.1 seconds shows as 13, grouped by the default locale.
        val number = NumberFormat.getIntegerInstance().format(ceil(remaining).toLong())
        val template = if (eta?.optString("scope") == "stage") "当前子任务预计剩余约 {seconds} 秒" else "预计剩余约 {seconds} 秒"
        // Unicode isolate marks wrap the number so it reads correctly inside right-to-left
        // translations.
        return translate(template).replace("{seconds}", "\u2068$number\u2069")
    }
}
