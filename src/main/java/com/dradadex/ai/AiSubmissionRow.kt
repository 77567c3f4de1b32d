/*
 * Row showing a spinner and status text for one submission while the triggering view is disabled.
 * finish restores that view's earlier enabled state and hides the spinner. On success the row
 * removes itself from its parent; on failure it stays and shows the localized error in the error
 * color.
 */
package com.dradadex.ai

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class AiSubmissionRow(
	context: Context,
	private val source: View?,
	private val localize: (String) -> String,
	color: Int,
	errorColor: Int
) : LinearLayout(context), AiFeedbackSurface {
	/**
	 * Captured before init disables the source, so finish restores the original state instead of
	 * forcing enabled.
	 */
	private val wasEnabled = source?.isEnabled ?: true
	private val failureColor = errorColor
	private val spinner = ProgressBar(context).apply {
		isIndeterminate = true
		indeterminateTintList = ColorStateList.valueOf(color)
		importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
	}
	val label = TextView(context).apply {
		setTextColor(color)
		textSize = 13f
		// The polite live region lets screen readers announce each status change without
		// interrupting.
		accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
	}

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER_VERTICAL
		val density = resources.displayMetrics.density
		val space = (8 * density).toInt()
		setPadding(0, space, 0, space)
		addView(spinner, LayoutParams((24 * density).toInt(), (24 * density).toInt()).apply {
			marginEnd = space
		})
		addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
		source?.isEnabled = false
		tag = "ai.submission.feedback"
	}

	override fun update(message: String) {
		label.text = localize(message)
	}

	/**
	 * Matches by identity, letting callers find the row tied to a particular source view.
	 */
	fun isFor(view: View?) = source === view

	override fun finish(error: String?) {
		source?.isEnabled = wasEnabled
		spinner.visibility = GONE
		// The cast tolerates a row that was never attached, in which case nothing is removed.
		if (error == null) {
			(parent as? ViewGroup)?.removeView(this)
		} else {
			label.setTextColor(failureColor)
			label.text = localize(error)
		}
	}
}
