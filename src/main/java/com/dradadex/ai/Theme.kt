package com.dradadex.ai

import android.graphics.Color

/**
 * The app's colours for the current mode. Every colour is a getter, so a view that reads them
 * while drawing picks up a mode switch on its next draw.
 */
internal object Theme {
    var mode: DradaDexThemeMode = DradaDexThemeMode.LIGHT

    val isLight: Boolean get() = mode == DradaDexThemeMode.LIGHT

    /**
     * One row per colour role: dark, then light. No value appears in two roles, so uiColor can tell
     * a colour's role from either palette; none is pure white or black, so those pass through.
     */
    private enum class Role(dark: Long, light: Long) {
        TEXT(0xFFF4F1EA, 0xFF1A1814),
        TEXT2(0xFFB8B2A6, 0xFF5E594F),
        TEXT3(0xFF858075, 0xFF8A8478),
        GOLD(0xFFD5AF50, 0xFF8A6614),
        GOLD_SOFT(0x26D5AF50, 0x1F8A6614),
        GOLD_BORDER(0x66D5AF50, 0x598A6614),
        GOLD_HIGHLIGHT(0xFFF0CF7A, 0xFFB08422),
        FOREGROUND(0xFFFFFEFA, 0xFF141310),
        BACKGROUND(0xFF080809, 0xFFF6F4EF),
        SURFACE(0xFF171614, 0xFFFFFDF9),
        SURFACE2(0xFF22201A, 0xFFF0EDE6),
        SURFACE3(0xFF2C2A24, 0xFFE7E3DA),
        LINE(0xFF26241F, 0xFFE6E2D9),
        LINE2(0xFF36332C, 0xFFD6D1C6),
        RED(0xFFC43A45, 0xFFBD3038),
        ON_ACTION(0xFF0B0A08, 0xFFFFFCF6);

        val dark = dark.toInt()
        val light = light.toInt()
        val color: Int get() = if (isLight) light else dark
    }

    val text: Int get() = Role.TEXT.color
    val text2: Int get() = Role.TEXT2.color
    val text3: Int get() = Role.TEXT3.color
    val gold: Int get() = Role.GOLD.color
    val goldSoft: Int get() = Role.GOLD_SOFT.color
    val goldBorder: Int get() = Role.GOLD_BORDER.color
    val goldHighlight: Int get() = Role.GOLD_HIGHLIGHT.color
    val foreground: Int get() = Role.FOREGROUND.color
    val background: Int get() = Role.BACKGROUND.color
    val surface: Int get() = Role.SURFACE.color
    val surface2: Int get() = Role.SURFACE2.color
    val surface3: Int get() = Role.SURFACE3.color
    val line: Int get() = Role.LINE.color
    val line2: Int get() = Role.LINE2.color
    val red: Int get() = Role.RED.color
    val onAction: Int get() = Role.ON_ACTION.color
    val actionFill: Int get() = gold

    /**
     * Keeps the colour's RGB and sets its alpha to fraction of full, e.g. 0.5f gives 0x7F.
     */
    fun alpha(color: Int, fraction: Float): Int =
        Color.argb((fraction * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * A view that kept a palette colour from an earlier mode draws that role's colour in the
     * current mode. Colours outside both palettes are returned unchanged.
     */
    fun uiColor(color: Int): Int = Role.entries.firstOrNull { color == it.dark || color == it.light }?.color ?: color

    /**
     * uiColor, unless that reads at under 3:1 contrast on the current background; then text.
     */
    fun foregroundColor(color: Int): Int {
        val mapped = uiColor(color)
        val a = Color.luminance(mapped)
        val b = Color.luminance(background)
        return if ((maxOf(a, b) + 0.05f) / (minOf(a, b) + 0.05f) >= 3f) mapped else text
    }
}
