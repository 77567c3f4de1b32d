/*
 * Maps resolution strings from the API to entries that carry the API value and display texts.
 * fromApi trims and lowercases its input and accepts "4k" and "2k". A null or unknown value gives
 * P480.
 */
package com.dradadex.ai

enum class VideoResolution(val api: String, val title: String, val subtitle: String) {
    P480("480p", "480P", "低成本测试"),
    P720("720p", "720P", "清晰预览"),
    P768("768p", "768P", "清晰预览"),
    P1080("1080p", "1080P", "成片画质"),
    P1440("1440p", "2K (1440p)", "高清增强"),
    P2160("2160p", "4K (2160p)", "高清增强");

    companion object {
        fun fromApi(value: String?): VideoResolution {
            val normalized = value.orEmpty().trim().lowercase()
            return when (normalized) {
                "4k" -> P2160
                "2k" -> P1440
                else -> entries.firstOrNull { it.api == normalized } ?: P480
            }
        }
    }
}
