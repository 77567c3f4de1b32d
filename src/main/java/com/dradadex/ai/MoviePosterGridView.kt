/*
 * Lays out a fixed list of card views as rows of equal-weight cells stacked vertically, with the
 * column count, gap and aspect ratio taken from MoviePosterLayout. The constructor builds the rows
 * once from cards. onMeasure then gives every cell the same height, worked out from the current
 * width, before the normal LinearLayout measure runs, so cell heights follow width changes.
 */
package com.dradadex.ai

import android.content.Context
import android.view.View
import android.widget.LinearLayout

open class MoviePosterGridView(
    context: Context,
    val cards: List<View>
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val spacing = (MoviePosterLayout.spacing * resources.displayMetrics.density).toInt()
        cards.chunked(MoviePosterLayout.columns).forEachIndexed { rowIndex, row ->
            addView(
                LinearLayout(context).apply {
                    orientation = HORIZONTAL
                    repeat(MoviePosterLayout.columns) { index ->
                        val view = row.getOrNull(index) ?: View(context)
                        addView(
                            view,
                            LayoutParams(0, 0, 1f).apply {
                                // The gap is split across the column boundary, so the two halves
                                // always add up to the full gap; at density 1.5 a 21px gap gives
                                // 10px and 11px.
                                if (index == 0) rightMargin = spacing / 2
                                else leftMargin = spacing - spacing / 2
                            }
                        )
                    }
                },
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    if (rowIndex > 0) topMargin = spacing
                }
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val spacing = (MoviePosterLayout.spacing * resources.displayMetrics.density).toInt()
        val available = (
            MeasureSpec.getSize(widthMeasureSpec) -
            paddingLeft -
            paddingRight -
            spacing * (MoviePosterLayout.columns - 1)
        ) / MoviePosterLayout.columns
        // Example: 1080px wide, density 3, no padding: gap 42px, cell width (1080 - 42) / 2 = 519,
        // height 519 × 1.5 = 778.5, which truncates to 778.
        val cardHeight = (available.coerceAtLeast(0) * MoviePosterLayout.aspectRatio).toInt()
        for (rowIndex in 0 until childCount) {
            val row = getChildAt(rowIndex) as LinearLayout
            for (columnIndex in 0 until row.childCount) {
                // Heights are written into the layout params before super.onMeasure so the rows
                // measure with them; the 0 height set at construction is replaced only here.
                row.getChildAt(columnIndex).layoutParams.height = cardHeight
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
