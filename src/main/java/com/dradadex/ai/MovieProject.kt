/*
 * Holds one movie project's settings and builds display lines from them through AppI18n.t. Each
 * line is built again on every read, so it follows the current language and field values.
 */
package com.dradadex.ai

import java.util.UUID

data class MovieProject(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val type: String,
    val style: FilmStyle,
    val coverSource: CoverSource,
    val status: ProjectStatus = ProjectStatus.IN_PROGRESS,
    val coverUrl: String = "",
    val videoResolution: VideoResolution = VideoResolution.P480,
    val videoAspectRatio: VideoAspectRatio = VideoAspectRatio.LANDSCAPE,
    val videoSubtitleMode: VideoSubtitleMode = VideoSubtitleMode.NONE,
    val coverPrompt: String = "",
    val videoSubtitleFont: String = "standard"
) {
    val localizedStyleLine: String get() = "${AppI18n.t(type)} · ${AppI18n.t(style.title)}"
    val localizedStyleCategoryLine: String get() = "${AppI18n.t(style.title)} · ${AppI18n.t(style.category.title)}"

    val videoSpecLine: String
        get() {
            return "${videoResolution.title} · ${videoAspectRatio.title} · ${videoSubtitleMode.localizedSummaryTitle}"
        }

    /**
     * Every count in this line is the literal 0; only the status text changes.
     */
    val posterProgressLine: String get() = listOf("${AppI18n.t("场景")} 0", "${AppI18n.t("页数")} 0", AppI18n.t(status.title)).joinToString(" · ")

    val heroProgressLine: String
        get() = listOf(
            AppI18n.t("%1 集").replace("%1", "0"),
            AppI18n.t("%1 个片段").replace("%1", "0"),
            "${AppI18n.t("视频")} 0 / 0",
            AppI18n.t(status.title)
        ).joinToString(" · ")
}
