package com.dradadex.ai

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

data class SupportMessage(
    val id: String = UUID.randomUUID().toString(),
    val sender: String,
    val text: String,
    val createdAt: Long = System.currentTimeMillis(),
    var attachments: List<SupportAttachment> = emptyList(),
    var status: String = "sent",
) {
    fun json(): JSONObject = JSONObject()
        .put("id", id)
        .put("sender", sender)
        .put("text", text)
        .put("createdAt", createdAt)
        .put("attachments", JSONArray(attachments.map { it.json() }))
        .put("status", status)

    companion object {
        fun from(json: JSONObject): SupportMessage {
            val values = json.optJSONArray("attachments") ?: JSONArray()
            return SupportMessage(
                id = json.getString("id"),
                sender = json.getString("sender"),
                text = json.optString("text"),
                createdAt = json.optLong("createdAt"),
                attachments = (0 until values.length()).map { SupportAttachment.from(values.getJSONObject(it)) },
                // A message still "sending" when it was saved never went out.
                status = json.optString("status", "sent").let { if (it == "sending") "failed" else it },
            )
        }
    }
}
