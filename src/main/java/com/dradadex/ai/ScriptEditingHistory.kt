package com.dradadex.ai

/** Versions kept by [ScriptEditingHistory]; older ones are dropped first. */
private const val SCRIPT_HISTORY_LIMIT = 30

/**
 * Undo history of the script editor. versions runs from oldest to newest and is what the history
 * spinner lists; the last entry is the current text.
 */
class ScriptEditingHistory(initial: String) {
    private val entries = ArrayDeque(listOf(initial))

    val versions: List<String>
        get() = entries.toList()

    /** Adds text as the newest version unless it equals the current one. */
    fun record(text: String) {
        if (text == entries.last()) return
        entries.addLast(text)
        while (entries.size > SCRIPT_HISTORY_LIMIT) entries.removeFirst()
    }

    /** Drops the current version and returns the one before it, or null at the oldest. */
    fun undo(): String? {
        if (entries.size < 2) return null
        entries.removeLast()
        return entries.last()
    }
}
