/*
 * Two theme modes with a stored id and a title; fromId turns an unknown or null id into LIGHT.
 */
package com.dradadex.ai

enum class DradaDexThemeMode(val id: String, val title: String) {
    DARK("dark", "黑夜模式"),
    LIGHT("light", "白色模式");

    companion object {
        fun fromId(id: String?): DradaDexThemeMode = entries.firstOrNull { it.id == id } ?: LIGHT
    }
}
