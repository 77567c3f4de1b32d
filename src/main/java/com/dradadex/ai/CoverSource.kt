/*
 * Names the three possible origins of a cover image.
 */
package com.dradadex.ai

enum class CoverSource {
    BUNDLED,
    UPLOADED,
    AI
}
