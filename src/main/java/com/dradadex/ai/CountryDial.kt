/*
 * Holds a country's name and dial code and builds the lowercase text that search queries are
 * matched against.
 */
package com.dradadex.ai

import java.util.Locale

data class CountryDial(val name: String, val dialCode: String, val flagCode: String) {
    /**
     * Falls back to flagCode when no English display name exists.
     */
    val englishName: String
        get() = Locale("", flagCode).getDisplayCountry(Locale.ENGLISH).ifBlank { flagCode }

    /**
     * Also adds a digits-only dial code, so "44" matches "+44".
     */
    val searchText: String
        get() = listOf(name, englishName, flagCode, dialCode, dialCode.filter(Char::isDigit))
            .joinToString(" ")
            .lowercase()
}
