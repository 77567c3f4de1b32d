package com.dradadex.ai

/**
 * The frame shape of a project's videos; title is the ratio as shown, e.g. "16:9", subtitle its
 * name (Chinese source text).
 */
enum class VideoAspectRatio(val title: String, val subtitle: String) {
    LANDSCAPE("16:9", "横屏"),
    PORTRAIT("9:16", "竖屏")
}
