/*
 * Limits subtitle font ids to a fixed list and maps any other value to "standard".
 */
package com.dradadex.ai

object SubtitleFonts {
    val ids = listOf(
        "standard", "bold", "serif", "serif-bold", "handwritten", "comic"
    )

    fun normalized(value: String?): String =
        value?.takeIf { it in ids } ?: "standard"

    /**
     * Unknown ids give "subtitle.font.standard".
     */
    fun titleKey(id: String): String =
        "subtitle.font.${normalized(id)}"
}
