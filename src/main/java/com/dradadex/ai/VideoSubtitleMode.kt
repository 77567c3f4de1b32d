/*
 * Subtitle modes, each with an API key and display texts, resolved against AppI18n's current
 * language. When the base language is "en", DUAL is shown as SINGLE and is left out of the
 * selectable list. fromApi accepts several spellings of each mode.
 */
package com.dradadex.ai

import android.content.Context

enum class VideoSubtitleMode(
    val api: String,
    val title: String,
    val summaryTitle: String
) {
    NONE("none", "无", "无字幕"),
    SINGLE("single", "单行", "单行字幕"),
    DUAL("dual", "双行", "双行字幕");

    fun normalizedForCurrentLanguage(): VideoSubtitleMode =
        if (AppI18n.current.base == "en" && this == DUAL) SINGLE else this

    /**
     * Translates this entry's own title without normalizing it, so DUAL keeps its title here but
     * not in localizedSummaryTitle.
     */
    fun summaryTitle(context: Context): String = AppI18n.t(context, summaryTitle)

    val localizedSummaryTitle: String
        get() = AppI18n.t(normalizedForCurrentLanguage().summaryTitle)

    fun previewLines(context: Context, primaryLanguage: String): List<String> {
        val base = AppI18n.current.base
        // Languages other than zh and zh-Hant label the line with the current language's English
        // name and ignore primaryLanguage.
        val primary = if (base != "zh" && base != "zh-Hant") "${AppI18n.current.englishName} subtitles"
            else "${primaryLanguage}字幕"
        return when (normalizedForCurrentLanguage()) {
            NONE -> listOf(AppI18n.t(context, "默认不加字幕"))
            SINGLE -> listOf(primary)
            DUAL -> listOf(primary, "English subtitles")
        }
    }

    companion object {
        fun availableForCurrentLanguage(): List<VideoSubtitleMode> =
            if (AppI18n.current.base == "en") listOf(NONE, SINGLE) else entries.toList()

        fun fromApi(value: String?): VideoSubtitleMode {
            val normalized = value.orEmpty().trim().lowercase()
            // A null, blank or unrecognized value gives NONE.
            return when (normalized) {
                "single", "单行", "single-line", "singleline", "mono", "单行字幕", "one-line" -> SINGLE
                "dual", "双行", "双语", "double", "double-line", "doubleline", "双行字幕", "bilingual" -> DUAL
                else -> NONE
            }
        }
    }
}
