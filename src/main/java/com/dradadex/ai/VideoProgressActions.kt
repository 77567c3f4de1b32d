/*
 * Holds a video job's action buttons (return, background, retry) in one LinearLayout. showState
 * switches which buttons are visible and asks for a new layout. Each measure pass then picks a row
 * or a column and rewrites every visible button's layout params before the normal LinearLayout
 * measure runs. showState never touches the return button.
 */
package com.dradadex.ai

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import kotlin.math.ceil

class VideoProgressActions(
    context: Context,
    returnButton: TextView,
    private val backgroundButton: TextView,
    private val retryButton: TextView
) : LinearLayout(context) {
    enum class State { ACTIVE, FAILED, FINISHED }

    /**
     * Converts 12dp to whole pixels. At density 2.75 this is 33px. It is used as the space between
     * neighbouring buttons in either orientation.
     */
    private val gap = (12 * resources.displayMetrics.density).toInt()

    init {
        tag = "video.actions"
        returnButton.tag = "video.return"
        backgroundButton.tag = "video.background"
        retryButton.tag = "video.retry"
        listOf(returnButton, backgroundButton, retryButton).forEach(::addView)
        showState(State.ACTIVE)
    }

    fun showState(state: State) {
        backgroundButton.isVisible = state == State.ACTIVE
        retryButton.isVisible = state == State.FAILED
        // A new layout is needed because a change in visible buttons can change whether they fit
        // on one row.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cast needs every child to be a TextView, so that onMeasure can read its paint and
        // text.
        val visible = (0 until childCount).map { getChildAt(it) as TextView }.filter { it.visibility != View.GONE }
        val available = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val maxWidth = visible.maxOfOrNull {
            ceil(it.paint.measureText(it.text.toString())).toInt() + it.compoundPaddingLeft + it.compoundPaddingRight
        } ?: 0
        // Buttons share one row when all fit at the widest button's width, otherwise they stack.
        val horizontal = maxWidth * visible.size + gap * (visible.size - 1) <= available
        // Example: the widest button is 100px and three buttons are visible with a 33px gap, so
        // 366px is needed. With 360px available they stack.
        orientation = if (horizontal) HORIZONTAL else VERTICAL
        visible.forEachIndexed { index, view ->
            view.layoutParams = LayoutParams(
                if (horizontal) 0 else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                if (horizontal) 1f else 0f
            ).apply {
                // The first visible button gets no margin, so the gap only appears between
                // buttons.
                if (index > 0) {
                    if (horizontal) marginStart = gap else topMargin = gap
                }
            }
        }
        // The params must be in place before this call, because the parent measure reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
