/*
 * Describes a film style; id comes from its 1-based place in the drama or anime list, so the third
 * drama style is drama_03.
 */
package com.dradadex.ai

data class FilmStyle(
    val category: StyleCategory,
    val title: String,
    val subtitle: String,
    val cardFile: String,
    val posterFile: String,
    val visualPrompt: String = ""
) {
    val id: String
        get() {
            val items = if (category == StyleCategory.DRAMA) MovieTaxonomy.dramaStyles else MovieTaxonomy.animeStyles
            val prefix = if (category == StyleCategory.DRAMA) "drama_" else "anime_"
            // indexOf uses data-class equality; a style not in its list gets index -1 and so the
            // id drama_00 or anime_00.
            return "$prefix${(items.indexOf(this) + 1).toString().padStart(2, '0')}"
        }
}
