/*
 * Two story styles, each with a display title.
 */
package com.dradadex.ai

enum class StyleCategory(val title: String) {
    DRAMA("AI 真人剧"),
    ANIME("AI 漫剧")
}
