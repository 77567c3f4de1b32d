package com.dradadex.ai

internal object ScriptFieldLocalization {
    /**
     * The translation of a script field name, or null when the index has no such field.
     */
    fun localize(source: String, languageId: String): String? = SharedLocalization.scriptField(source, languageId)
}
