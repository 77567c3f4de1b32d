package com.dradadex.ai

/**
 * The frame shape of a project's videos; title is the ratio as shown, e.g. "16:9".
 */
enum class VideoAspectRatio(val title: String) {
    LANDSCAPE("16:9"),
    PORTRAIT("9:16")
}
