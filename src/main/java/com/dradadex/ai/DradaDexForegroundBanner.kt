package com.dradadex.ai

import android.app.Activity
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/** One banner, keyed by "$scope.$kind" like the tag of the system notification it stands for. */
private class ForegroundBannerView(val activity: Activity, val key: String) : LinearLayout(activity) {
    val hide = Runnable { close() }

    fun close() {
        removeCallbacks(hide)
        if (current === this) current = null
        if (isAttachedToWindow) activity.windowManager.removeViewImmediate(this)
    }
}

/** The banner shown now, if any. */
private var current: ForegroundBannerView? = null

/**
 * In-app banner that DradaDexSystemNotifications.post shows through MainActivity instead of a
 * system notification while the app is in the foreground. It sits at the top of its own window,
 * added last so that it shows above the activity and any open dialog, hides itself after
 * [VISIBLE_MILLIS] and closes on tap. Only one shows at a time, so a new banner replaces the
 * previous one. Both calls may come from any thread.
 */
internal object DradaDexForegroundBanner {
    private const val VISIBLE_MILLIS = 5_000L

    /**
     * title is a source string localized here, as post() does for the system notification; body
     * is shown as given, cut to the same 180 characters.
     */
    fun show(activity: Activity, scope: String, kind: String, title: String, body: String) {
        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            val content = activity.findViewById<View>(android.R.id.content) as? FrameLayout
                ?: return@runOnUiThread
            current?.close()
            val localizedTitle = dradaDexLocalized(activity, title)
            val message = body.take(180)
            val banner = ForegroundBannerView(activity, "$scope.$kind").apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp(activity), 12.dp(activity), 16.dp(activity), 12.dp(activity))
                background = SupportUi.shape(activity, Theme.surface, 14, Theme.line)
                elevation = 6.dp(activity).toFloat()
                isClickable = true
                isFocusable = true
                contentDescription = listOf(localizedTitle, message).filter { it.isNotBlank() }.joinToString("，")
                accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
                addView(
                    TextView(activity).apply {
                        text = localizedTitle
                        textSize = 15f
                        setTextColor(Theme.text)
                        typeface = Typeface.DEFAULT_BOLD
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                    }
                )
                if (message.isNotBlank()) {
                    addView(
                        TextView(activity).apply {
                            text = message
                            textSize = 13f
                            setTextColor(Theme.text2)
                            maxLines = 3
                            ellipsize = TextUtils.TruncateAt.END
                        },
                        LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = 4.dp(activity) }
                    )
                }
                setOnClickListener { close() }
            }
            val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            activity.windowManager.addView(
                banner,
                WindowManager.LayoutParams(content.width - 24.dp(activity), WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, flags, PixelFormat.TRANSLUCENT).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    y = statusBarOverlap(content) + 8.dp(activity)
                }
            )
            current = banner
            banner.postDelayed(banner.hide, VISIBLE_MILLIS)
        }
    }

    /** Removes the banner only while it is the one shown for this scope and kind. */
    fun dismiss(activity: Activity, scope: String, kind: String) {
        activity.runOnUiThread { current?.takeIf { it.activity === activity && it.key == "$scope.$kind" }?.close() }
    }

    // How far the status bar reaches into the content: the full inset when the content is drawn
    // edge to edge, nothing when the window already places it below the bar.
    private fun statusBarOverlap(content: FrameLayout): Int {
        @Suppress("DEPRECATION")
        val inset = content.rootWindowInsets?.systemWindowInsetTop ?: return 0
        val location = IntArray(2)
        content.getLocationInWindow(location)
        return (inset - location[1]).coerceAtLeast(0)
    }

    private fun Int.dp(activity: Activity) = SupportUi.dp(activity, this)
}
