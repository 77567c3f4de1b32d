/*
 * Lists the three directions a chevron icon can point in.
 */
package com.dradadex.ai

enum class ChevronDirection {
    LEFT,
    DOWN,
    RIGHT
}
