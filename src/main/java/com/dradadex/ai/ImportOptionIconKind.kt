/*
 * Selects which ImportOptionIconView routine draws the import option's glyph.
 */
package com.dradadex.ai

internal enum class ImportOptionIconKind {
    UPLOAD,
    BOOK,
    PLAIN_TEXT,
    LINK,
    NETDISK,
    INFO
}
