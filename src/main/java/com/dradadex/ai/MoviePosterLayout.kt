/*
 * Shared grid settings; spacing and cornerRadius are in dp, and aspectRatio is height over width.
 */
package com.dradadex.ai

object MoviePosterLayout {
    const val columns = 2
    const val placeholderCount = 6
    const val spacing = 14
    const val aspectRatio = 1.5f
    const val cornerRadius = 14f
}
