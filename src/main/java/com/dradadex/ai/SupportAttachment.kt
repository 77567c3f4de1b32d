/*
 * Describes a support attachment that is kept locally as JSON and sent inline. `json` stores every
 * field and `from` reads them back. `payload` checks the local file and embeds its bytes as
 * base64. `maxBytes` gives the size limit for each kind.
 */
package com.dradadex.ai

import android.util.Base64
import org.json.JSONObject
import java.io.File
import java.util.UUID

data class SupportAttachment(
    val id: String = UUID.randomUUID().toString(),
    val fileName: String,
    val mimeType: String,
    val kind: String,
    val byteCount: Long = 0L,
    val localPath: String = "",
    val status: String = "processing",
    val remoteUrl: String = ""
) {
    fun json(): JSONObject = JSONObject()
        .put("id", id)
        .put("fileName", fileName)
        .put("mimeType", mimeType)
        .put("kind", kind)
        .put("byteCount", byteCount)
        .put("localPath", localPath)
        .put("status", status)
        .put("remoteUrl", remoteUrl)

    /**
     * Drops local-only fields and throws IllegalStateException unless the status is "ready" and
     * the file exists with exactly `byteCount` bytes, so a truncated file is rejected.
     */
    fun payload(): JSONObject {
        val result = json()
        result.remove("localPath")
        result.remove("status")
        result.remove("remoteUrl")
        val file = File(localPath)
        if (status != "ready" || !file.isFile || file.length() != byteCount) {
            error("附件已失效，请重新选择")
        }
        return result.put(
            "dataBase64",
            Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        )
    }

    companion object {
        /**
         * Throws JSONException if id, fileName or mimeType is missing; a "cached" status becomes
         * "ready", and the "url" key is preferred over "remoteUrl".
         */
        fun from(json: JSONObject): SupportAttachment = SupportAttachment(
            id = json.getString("id"),
            fileName = json.getString("fileName"),
            mimeType = json.getString("mimeType"),
            kind = json.optString("kind", "file"),
            byteCount = json.optLong("byteCount"),
            localPath = json.optString("localPath"),
            status = json.optString("status", "ready")
                .let { if (it == "cached") "ready" else it },
            remoteUrl = json.optString("url").ifBlank {
                json.optString("remoteUrl")
            }
        )

        /**
         * Videos may be up to 36,700,160 bytes (35 MiB); every other kind is limited to 12,582,912
         * bytes (12 MiB).
         */
        fun maxBytes(kind: String): Long =
            if (kind == "video") 35L * 1024 * 1024 else 12L * 1024 * 1024
    }
}
