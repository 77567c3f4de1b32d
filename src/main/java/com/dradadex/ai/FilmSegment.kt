/*
 * Immutable record of one film segment and its video-generation state, with values derived from
 * it. Production text prefers the director screenplay, and blank subtitle and output settings fall
 * back to the MovieProject defaults. The status label and badge are chosen from videoStatus plus
 * the flags.
 */
package com.dradadex.ai

data class FilmSegment(
    val id: String,
    val title: String,
    val text: String,
    val posterFile: String,
    val durationSeconds: Int,
    val shot: String,
    val role: String,
    val generated: Boolean,
    val videoUrl: String = "",
    val videoJobId: String = "",
    val videoStatus: String = "",
    val videoCreditPaused: Boolean = false,
    val videoReviewRequired: Boolean = false,
    val resourceRevisionNeeded: Boolean = false,
    val resourceRevisionReason: String = "",
    val resolution: String = "",
    val aspectRatio: String = "",
    val processingAction: String = "",
    val subtitleMode: String = "",
    val subtitleFont: String = "",
    val videoEditPrompt: String = "",
    val directorScreenplay: String = ""
) {
    /**
     * A directorScreenplay of only spaces counts as blank, so text is shown instead.
     */
    val productionDisplayText: String
        get() = if (hasDirectorScreenplay) directorScreenplay else text

    val hasDirectorScreenplay: Boolean
        get() = directorScreenplay.isNotBlank()

    fun effectiveSubtitleMode(movie: MovieProject): String =
        subtitleMode.ifBlank { movie.videoSubtitleMode.api }

    fun effectiveSubtitleFont(movie: MovieProject): String =
        subtitleFont.ifBlank { movie.videoSubtitleFont }

    /**
     * Each blank segment value falls back to the movie's, so a blank resolution becomes
     * movie.videoResolution.title; the three parts are joined with " · ".
     */
    fun videoSpecLine(movie: MovieProject): String {
        val outputResolution = resolution.ifBlank { movie.videoResolution.title }
        val outputAspectRatio = aspectRatio.ifBlank { movie.videoAspectRatio.title }
        val subtitleSummary = VideoSubtitleMode.fromApi(effectiveSubtitleMode(movie)).localizedSummaryTitle
        return "$outputResolution · $outputAspectRatio · $subtitleSummary"
    }

    val isVideoQueued: Boolean
        get() = videoStatus == "queued"

    /**
     * Counts both queued and running as generating, so isVideoQueued being true implies this is
     * true.
     */
    val isVideoGenerating: Boolean
        get() = videoStatus == "queued" ||
            videoStatus == "running"

    /**
     * True for a generated segment whose resources changed, unless a new render is already in
     * progress.
     */
    val needsResourceRegeneration: Boolean
        get() = generated && resourceRevisionNeeded && !isVideoGenerating

    /**
     * The first matching branch wins: a queued segment with both credit paused and review required
     * shows the review label, since that branch comes first.
     */
    val videoStatusText: String
        get() = when {
            videoReviewRequired && isVideoGenerating -> "待确认"
            videoCreditPaused && isVideoQueued -> "积分不足"
            isVideoQueued -> "排队中"
            // Reached only for running, because queued already returned above; generated separates
            // a re-render from a first render.
            isVideoGenerating && generated -> "重新生成中"
            isVideoGenerating -> "视频生成中"
            videoStatus == "failed" -> "生成失败"
            videoStatus in setOf(
                "cancelled",
                "canceled"
            ) -> "已取消"
            // Checked after failed and cancelled, so those statuses take precedence over the
            // revision flag.
            needsResourceRegeneration -> "资源已更新"
            generated -> "✓ 视频已生成"
            else -> "⚡ 待生成视频"
        }

    val videoBadgeText: String
        get() = when {
            needsResourceRegeneration -> "!"
            isVideoGenerating -> "↻"
            videoStatus in setOf(
                "failed",
                "cancelled",
                "canceled"
            ) -> "!"
            generated -> "✓"
            else -> "⚡"
        }
}
