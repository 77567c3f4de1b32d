/*
 * Splits script text into scenes at heading lines and duplicates, deletes or moves the scene that
 * holds the cursor. ranges turns heading positions into back-to-back spans that run to the end of
 * the text, range picks the span for a cursor, and edit works on that span and returns the new
 * text and cursor, or null when the action cannot apply.
 */
package com.dradadex.ai

object SceneTextEditing {
    data class Span(val start: Int, val end: Int)
    data class Edit(val text: String, val cursor: Int)

    /**
     * Multiline and case-insensitive, so ^ matches at the start of every line.
     */
    private val boundary = Regex("""(?im)^(?:\[(?:场景|場景|Scene|Szene|Scène|Escena|シーン|المشهد)\]|(?:场景|場景|Scene|Szene|Scène|Escena|シーン|المشهد)(?:[：:]| +S\s*\d)|INT[.]|EXT[.]|内景|外景)""")

    fun ranges(text: String): List<Span> {
        if (text.isEmpty()) return emptyList()
        /**
         * With no heading, the whole text is one scene. Otherwise text before the first heading
         * belongs to no span; for "intro\nINT. A\n" the only span is [6, 13).
         */
        val starts = boundary.findAll(text).map { it.range.first }.toList().ifEmpty { listOf(0) } + listOf(text.length)
        return starts.zipWithNext { start, end -> Span(start, end) }
    }

    fun range(text: String, cursor: Int): Span {
        val all = ranges(text)
        // A cursor inside such leading text gets an empty span, which edit does not find among the
        // scenes.
        if (cursor < (all.firstOrNull()?.start ?: 0)) return Span(0, 0)
        // A cursor at or past the end falls to the last scene.
        return all.firstOrNull { cursor < it.end } ?: all.lastOrNull() ?: Span(0, 0)
    }

    fun edit(text: String, cursor: Int, action: String): Edit? {
        val all = ranges(text)
        val current = range(text, cursor)
        val index = all.indexOf(current)
        // Blank scenes and cursors outside any scene give no edit.
        if (index < 0 || text.substring(current.start, current.end).isBlank()) return null
        val selected = text.substring(current.start, current.end)
        return when (action) {
            "duplicate" -> Edit(text.replaceRange(current.end, current.end, (if (selected.endsWith('\n')) "" else "\n") + selected), current.end)
            "delete" -> Edit(text.replaceRange(current.start, current.end, ""), minOf(current.start, text.length - selected.length))
            "up", "down" -> {
                // Moving the first scene up or the last scene down returns null.
                val sibling = all.getOrNull(index + if (action == "up") -1 else 1) ?: return null
                val other = text.substring(sibling.start, sibling.end)
                val first = if (action == "up") selected else other
                val second = if (action == "up") other else selected
                // Adds a newline only when needed to keep the swapped scenes on separate lines.
                val separator = if (first.endsWith('\n')) "" else "\n"
                val start = minOf(current.start, sibling.start)
                val end = maxOf(current.end, sibling.end)
                val replacement = first + separator + second
                // The cursor lands at the start of the moved scene: at start when moving up, after
                // the other scene and separator when moving down.
                val nextCursor = if (action == "up") start else start + first.length + separator.length
                Edit(text.replaceRange(start, end, replacement), nextCursor)
            }
            else -> null
        }
    }
}
