/*
 * Holds one selectable app language and derives its base code and search text.
 */
package com.dradadex.ai

data class AppLanguageOption(
    val id: String,
    val nativeName: String,
    val regionName: String,
    val englishName: String,
    val flag: String
) {
    /**
     * Example: "zh-Hant-TW" yields "zh-Hant", not "zh"; "pt-BR" yields "pt"; an id with no "-" is
     * returned whole.
     */
    val base: String
        get() = when {
            id.startsWith("zh-Hant") -> "zh-Hant"
            id.startsWith("en") -> "en"
            id.startsWith("fr") -> "fr"
            id.startsWith("es") -> "es"
            id.startsWith("pt") -> "pt"
            else -> id.substringBefore("-")
        }
    val searchText: String
        get() = "$id $nativeName $regionName $englishName $flag".lowercase()
}
