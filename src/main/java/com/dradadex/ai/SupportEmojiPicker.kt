/*
 * Builds a bottom-anchored dialog with an "Emoji" heading above rows of tappable glyph cells, then
 * sizes and dims its window. Each cell's click listener closes that same dialog and hands its
 * glyph to the caller's choose callback, so choose runs at most once per tap, with the dialog
 * already dismissed.
 */
package com.dradadex.ai

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Bottom-sheet dialog with a grid of common emoji; choose receives the tapped glyph.
 */
internal object SupportEmojiPicker {
    /**
     * Thirty-two entries, which chunked(COLUMNS) splits into exactly four full rows; a glyph made
     * of several code points, such as the heart with its variation selector, is still one string
     * and one cell.
     */
    private val glyphs = listOf(
        "😀", "😁", "😂", "🤣", "😊", "😍", "😘", "😎",
        "🤔", "😅", "😢", "😭", "😡", "😱", "😴", "🙄",
        "👍", "👎", "👏", "🙏", "👌", "💪", "🤝", "👋",
        "❤️", "💔", "🔥", "🎉", "✨", "⭐", "✅", "❌"
    )
    /**
     * If the glyph count stopped dividing evenly by this, the last row would have fewer cells, and
     * because each cell takes weight 1 those cells would stretch wider than the ones above.
     */
    private const val COLUMNS = 8

    fun show(context: Context, choose: (String) -> Unit) {
        val dialog = DradaDexDialog(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(20.dp(context), 20.dp(context), 20.dp(context), 24.dp(context))
            background = SupportUi.shape(context, Theme.background, 28)
        }
        root.addView(
            SupportUi.label(context, "Emoji", 17f).apply {
                gravity = Gravity.CENTER
            },
            LinearLayout.LayoutParams(MATCH_PARENT, 48.dp(context))
        )
        glyphs.chunked(COLUMNS).forEach { line ->
            val row = LinearLayout(context)
            // Width 0 with weight 1 shares the row equally, so each of the eight cells gets one
            // eighth of the row's width.
            line.forEach { glyph ->
                row.addView(
                    TextView(context).apply {
                        text = glyph
                        textSize = 26f
                        gravity = Gravity.CENTER
                        // Keeps each cell at least 48dp tall however small the glyph renders.
                        minimumHeight = 48.dp(context)
                        isClickable = true
                        isFocusable = true
                        // Lets screen readers announce the glyph itself, since the cell has no
                        // other label.
                        contentDescription = glyph
                        // The dialog closes before choose runs, as in SupportAttachmentPicker.
                        setOnClickListener {
                            dialog.dismiss()
                            choose(glyph)
                        }
                    },
                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                )
            }
            root.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        dialog.setContentView(root)
        dialog.show()
        // These window settings are applied after show().
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.BOTTOM)
            // The width is the screen width capped at 560dp: for example, on a 1080px-wide screen
            // at density 3, 560dp is 1680px, so the sheet spans all 1080px.
            setLayout(minOf(context.resources.displayMetrics.widthPixels, 560.dp(context)), WRAP_CONTENT)
            setDimAmount(0.48f)
        }
    }

    /**
     * Lets sizes be written as 20.dp(context), converting density-independent units through
     * SupportUi.dp.
     */
    private fun Int.dp(context: Context) = SupportUi.dp(context, this)
}
