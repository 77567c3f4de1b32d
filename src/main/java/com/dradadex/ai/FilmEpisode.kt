/*
 * Holds one episode's counts and script text and derives display values from them: progress and
 * its label, status flags read from marker strings inside scriptText, and a one-line summary
 * chosen by those flags. Every derived value is recomputed on each access.
 */
package com.dradadex.ai

data class FilmEpisode(
    val id: String,
    val number: String,
    val title: String,
    val scenes: Int,
    val segments: Int,
    val generatedVideos: Int,
    val status: String,
    val statusColor: Int,
    val scriptText: String = "",
    val scriptTitle: String = title,
    val storyboardSegments: List<FilmSegment> = emptyList(),
    val scriptIndexOnly: Boolean = false,
) {
    /**
     * Counted live from storyboardSegments, separately from the stored generatedVideos.
     */
    val generatingVideos: Int
        get() = storyboardSegments.count { it.isVideoGenerating }
    /**
     * Returns zero when segments is 0 or negative, which avoids dividing by zero; 3 of 12 gives
     * 0.25.
     */
    val progress: Float
        get() = if (segments <= 0) 0f else generatedVideos.toFloat() / segments.toFloat()
    val progressMeta: String
        get() = if (generatingVideos > 0) {
            "$generatedVideos / $segments 片段 · $generatingVideos 生成中"
        } else {
            "$generatedVideos / $segments 片段"
        }
    val isScriptPoolProgress: Boolean
        get() = scriptText.contains("dradadex:script-pool-progress")
    val isScriptConversionPlaceholder: Boolean
        get() = scriptText.contains("dradadex:script-conversion-placeholder") ||
            scriptText.contains("[状态] 正在生成") ||
            scriptText.contains("[状态] 等待后台生成") ||
            scriptText.contains("[状态] 转剧本失败")
    val isScriptConversionRunning: Boolean
        get() = isScriptConversionPlaceholder && scriptText.contains("[状态] 正在生成")
    val isScriptConversionFailed: Boolean
        get() = isScriptConversionPlaceholder && scriptText.contains("[状态] 转剧本失败")
    /**
     * True only for a failed placeholder that also carries one of two further markers.
     */
    val isScriptConversionUncertain: Boolean
        get() = isScriptConversionFailed && (
            scriptText.contains("文本生成等待超时") ||
                scriptText.contains("文本请求结果未确认")
            )
    /**
     * Branch order matters: uncertain is checked before failed because every uncertain episode is
     * also failed, and the pool and placeholder cases win over the count-based summaries.
     */
    val meta: String
        get() = when {
            isScriptPoolProgress && isScriptConversionUncertain -> "当前任务无法安全继续，原文和已完成分集已保留，请联系在线客服"
            isScriptPoolProgress && isScriptConversionFailed -> "转剧本失败 · 查看原因"
            // Shows the first line that starts with the status prefix, with the prefix and its
            // space removed, or a fallback when no such line exists.
            isScriptPoolProgress -> scriptText
                .lineSequence()
                .firstOrNull { it.startsWith("[状态]") }
                ?.removePrefix("[状态] ")
                ?: "正在识别后续内容"
            isScriptConversionFailed -> "转剧本失败 · 查看原因"
            isScriptConversionPlaceholder -> if (scriptText.contains("[状态] 等待后台生成")) {
                "后台排队中 · 查看进度"
            } else {
                "后台生成中 · 查看进度"
            }
            segments <= 0 -> if (scenes > 0) "$scenes 场景 · 未分镜" else "— · 未拆"
            else -> "$scenes 场景 · $segments 片段 · 视频 $generatedVideos/$segments"
        }
    val needsStoryboard: Boolean
        get() = segments <= 0
}
