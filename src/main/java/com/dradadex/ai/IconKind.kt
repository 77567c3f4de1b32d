/*
 * Selects which of FilmTabIconView's four draw routines onDraw runs.
 */
package com.dradadex.ai

internal enum class IconKind {
    MOVIES,
    RESOURCES,
    RECHARGE,
    PROFILE
}
