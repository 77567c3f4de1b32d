/*
 * Turns an update description JSON object into a ClientUpdate, checking each field with require so
 * that any missing, malformed or out-of-range value throws instead of returning. The result keeps
 * the raw object next to the checked values, with both hashes lowercased.
 */
package com.dradadex.ai

import android.net.Uri
import android.os.Build
import java.util.Locale
import org.json.JSONObject

internal data class ClientUpdate(
    val raw: JSONObject,
    val id: String,
    val version: String,
    val build: Long,
    val required: Boolean,
    val notes: List<String>,
    val url: String,
    val bytes: Long,
    val sha256: String,
    val certificate: String,
) {
    companion object {
        fun parse(raw: JSONObject, installedBuild: Long): ClientUpdate {
            val uri = Uri.parse(raw.getString("url"))
            // Only entries for the android platform and the direct channel are accepted.
            require(raw.getString("platform") == "android" && raw.getString("channel") == "direct")
            // The URL must be https on one fixed host with no explicit port (Uri reports -1), no
            // user info, query or fragment, and a path under /installers/ that ends in .apk.
            require(
                uri.scheme == "https" && uri.host == "app-updates.example" && uri.port == -1 &&
                    uri.userInfo == null && uri.query == null && uri.fragment == null &&
                    uri.path.orEmpty().startsWith("/installers/") && uri.path.orEmpty().endsWith(".apk")
            )
            val shaRegex = Regex("[a-fA-F0-9]{64}")
            // matches needs the whole string to fit, so id and both hashes must each be exactly 64
            // hex characters, in either case.
            listOf("id", "sha256", "certificateSha256").forEach {
                require(shaRegex.matches(raw.getString(it)))
            }
            require(raw.getString("packageName") == "com.dradadex.ai")
            val build = raw.getLong("versionCode")
            // The build must be strictly newer: with installed build 12, a versionCode of 12 is
            // rejected.
            require(build > installedBuild)
            // A missing minSdk is treated as API 26 (O).
            require(raw.optInt("minSdk", Build.VERSION_CODES.O) <= Build.VERSION.SDK_INT)
            val bytes = raw.getLong("bytes")
            // Zero, negative and sizes above 2^31 bytes are rejected.
            require(bytes in 1..2_147_483_648L)
            val version = raw.getString("versionName")
            require(version.isNotBlank() && version.length <= 80)
            // getBoolean would also accept the strings "true" and "false", so a real JSON boolean
            // is required first.
            require(raw.get("required") is Boolean)
            val noteArray = raw.getJSONArray("notes")
            // An empty notes array fails, as does one with more than 30 entries.
            require(noteArray.length() in 1..30)
            val notes = buildList {
                for (index in 0 until noteArray.length()) {
                    val note = noteArray.getString(index)
                    require(note.isNotBlank() && note.length <= 4000)
                    add(note)
                }
            }
            // The hashes are lowercased with Locale.ROOT, so later comparisons do not depend on
            // the device locale.
            return ClientUpdate(
                raw = raw,
                id = raw.getString("id"),
                version = version,
                build = build,
                required = raw.getBoolean("required"),
                notes = notes,
                url = uri.toString(),
                bytes = bytes,
                sha256 = raw.getString("sha256").lowercase(Locale.ROOT),
                certificate = raw.getString("certificateSha256").lowercase(Locale.ROOT),
            )
        }
    }
}
