@file:JvmName("MainActivityKt")

package com.dradadex.ai

import android.net.Uri

/**
 * These wrappers only forward to AppI18n.
 */
internal fun dradaDexLocalized(source: String): String = AppI18n.t(source)

internal fun dradaDexLocalized(context: android.content.Context, source: String): String =
    AppI18n.t(context, source)

// The JVM name keeps it apart from the two-argument form, which has the same JVM signature.
@JvmName("dradaDexLocalizedExtension")
internal fun android.content.Context.dradaDexLocalized(source: String): String = AppI18n.t(this, source)

internal fun dradaDexUserVisibleMessage(context: android.content.Context, source: String?): String =
    AppI18n.userVisibleMessage(context, source)

internal fun dradaDexCurrentLanguageBase(): String = AppI18n.current.base

internal fun dradaDexCurrentLanguageIdentifier(): String = AppI18n.current.id

// Uploads addressed to the bare server address are sent to the HTTPS endpoint instead.
internal fun dradaDexDiagnosticUploadUrl(value: String): String =
    if (Uri.parse(value).host != "203.0.113.10") value else "https://api.example/dradadex-admin/api/mobile/actions"

/**
 * Unknown types get the generic label; "effect", "fx" and "vfx" share one label.
 */
fun resourceTypeTitle(type: String) = when (type) {
    "role" -> "角色"
    "scene" -> "场景"
    "shot" -> "镜头"
    "video" -> "视频"
    "cover" -> "封面"
    "reference" -> "参考图"
    "prop" -> "道具"
    "ability" -> "技能功法"
    "effect", "fx", "vfx" -> "特效"
    "sound" -> "声音"
    "dialogue" -> "对白"
    "organization" -> "势力组织"
    "creature" -> "异兽生物"
    "transition" -> "转场"
    "action" -> "动作"
    "costume" -> "服装造型"
    else -> "素材"
}

fun isCoreResourceTypeAndroid(type: String): Boolean =
    type in setOf("role", "scene", "prop", "ability", "fx", "effect", "vfx", "organization", "creature", "costume")

/**
 * Appending updatedAt gives a changed resource a new key even when its identity is unchanged.
 */
fun resourceImageCacheKey(value: String, updatedAt: String): String {
    val identity = resourceImageIdentity(value)
    return if (updatedAt.isNotBlank()) "$identity|$updatedAt" else identity
}

// Builds a stable identity for an image URL, ignoring the signature parameters "exp" and "sig".
fun resourceImageIdentity(value: String): String {
    val source = value.trim()
    if (source.isBlank()) return ""
    val uri = runCatching { Uri.parse(source) }.getOrNull() ?: return "raw:${source.lowercase()}"
    // A non-blank assetId outranks host, path and query, so differently signed links to one asset
    // share a key.
    runCatching { uri.getQueryParameter("assetId") }.getOrNull()
        ?.trim()
        ?.takeIf(String::isNotBlank)
        ?.let { return "mobile:${it.lowercase()}" }
    // Removing "/dradadex-admin/" and lowercasing makes both path forms, and paths differing only
    // in case, map to one key.
    val path = uri.path.orEmpty().replace("/dradadex-admin/", "/").lowercase()
    val query = runCatching {
        // Sorting makes order irrelevant: "?b=2&sig=x&a=1" becomes "?a=1&b=2". A failure here
        // yields no query.
        uri.queryParameterNames.filterNot { it == "exp" || it == "sig" }.sorted().joinToString("&") { key ->
            "$key=${uri.getQueryParameter(key).orEmpty()}"
        }
    }.getOrDefault("")
    val suffix = if (query.isBlank()) "" else "?$query"
    val scheme = uri.scheme.orEmpty().lowercase()
    val host = uri.host.orEmpty().lowercase()
    return if (scheme.isNotBlank() && host.isNotBlank()) "url:$scheme://$host$path$suffix" else "path:$path$suffix"
}
