/*
 * Describes one resource attached to a prompt: fixed identity and file details, plus a mutable
 * local file, upload state, error, preview text and server id.
 */
package com.dradadex.ai

import java.io.File
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

data class ResourcePromptReference(
    val id: String = UUID.randomUUID().toString(),
    val label: String,
    val kind: String,
    val fileName: String,
    val mimeType: String,
    var localFile: File? = null,
    var state: String = "uploading",
    var error: String = "",
    var previewText: String = "",
    var serverId: String = "",
) {
    /**
     * Writes only serverId, under the key "id", and label; the local id, file and state are left
     * out of the JSON.
     */
    @Throws(JSONException::class)
    fun payload(): JSONObject = JSONObject()
        .put("id", serverId)
        .put("label", label)
}
