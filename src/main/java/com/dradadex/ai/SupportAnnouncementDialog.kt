/*
 * Shows announcements in a bottom-sheet dialog, starting from a JSON payload and pulling further
 * pages through the injected `load` callback. The body holds either a list or a reading view for
 * one announcement, and `selected` decides which. `render()` rebuilds the header, body and footer
 * from the shared state: `records`, `cursor`, `revision`, `loading`, `failed` and `selected`.
 * After each render `resize()` sizes the window, but only while the dialog is showing. `update()`
 * and `loadPage()` change that state and then render again. Every response carries the
 * `generation` it was sent under, so callbacks from before a dismiss or an update are ignored.
 */
package com.dradadex.ai

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowInsetsController
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import java.text.DateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * `load` receives a request object and two callbacks: one for a response object and one for a
 * failure message. Both are checked against `generation` and `isShowing` before they touch state.
 */
internal class SupportAnnouncementDialog(
    context: Context,
    content: JSONObject,
    private val load: (JSONObject, (JSONObject) -> Unit, (String) -> Unit) -> Unit,
) : DradaDexDialog(context) {

    private val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        background = GradientDrawable().apply {
            setColor(Theme.background)
            // Corner radii run in pairs: top-left, top-right, bottom-right, bottom-left. Only the
            // two top corners are rounded, because the sheet sits on the bottom edge.
            cornerRadii = floatArrayOf(dpF(28), dpF(28), dpF(28), dpF(28), 0f, 0f, 0f, 0f)
        }
        // Children are clipped to the rounded background, so scrolling content never draws over
        // the corners.
        clipToOutline = true
    }
    private val heading = label("公告列表", 18f).apply {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        gravity = Gravity.CENTER
    }
    /**
     * The back button clears the selection, which takes the dialog from the detail view back to
     * the list.
     */
    private val back = icon("返回", R.drawable.support_ic_back) {
        selected = null
        render()
    }
    private val body = FrameLayout(context)
    private val progress = ProgressBar(context).apply {
        isIndeterminate = true
        indeterminateTintList = ColorStateList.valueOf(Theme.gold)
    }
    private val moreText = label("加载更多", 13f, Theme.gold)
    /**
     * The language is captured once at construction. `loadPage` compares it with the current
     * language to drop pages that no longer apply.
     */
    private val language = dradaDexCurrentLanguageIdentifier()
    /**
     * `optInt` yields 0 when "revision" is missing, so any payload with a positive revision counts
     * as newer.
     */
    private var revision = content.optInt("revision")
    /**
     * A null cursor means no more pages are known. The footer then hides unless the last request
     * failed.
     */
    private var cursor: String? = nextCursor(content)
    private var records = records(content).toMutableList()
    private var selected: JSONObject? = null
    private var loading = false
    private var failed = false
    /**
     * Remembers whether the failed request was a reset, so a retry repeats the same kind of
     * request.
     */
    private var retryReset = false
    /**
     * Incremented on dismiss and on `update`. Callbacks compare the value they captured with this
     * one to recognise stale responses.
     */
    private var generation = 0
    /**
     * Field values of the announcement whose reading view is currently built. It is null while the
     * list is shown.
     */
    private var renderedDetail: List<String>? = null
    /**
     * Natural height of the last reading view built, measured in `render` and used by `resize`.
     */
    private var readingHeight = 0
    private val footer = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        minimumHeight = dp(56)
        setPadding(dp(24), 0, dp(24), dp(8))
        background = ripple()
        isClickable = true
        isFocusable = true
        addView(progress, LinearLayout.LayoutParams(dp(14), dp(14)).apply { marginEnd = dp(8) })
        addView(moreText)
        // After a failure, retry the same kind of request; otherwise restart once the list is exhausted.
        setOnClickListener { loadPage(if (failed) retryReset else cursor == null) }
    }
    private val adapter = object : BaseAdapter() {
        override fun getCount() = records.size
        override fun getItem(position: Int) = records[position]
        override fun getItemId(position: Int) = position.toLong()
        // A recycled view is reused only if it is an `AnnouncementRow`. The record at position 0
        // gets the "latest" badge.
        override fun getView(position: Int, converted: View?, parent: ViewGroup): View = (converted as? AnnouncementRow ?: AnnouncementRow(context)).bind(records[position], position == 0)
    }
    private val list = ListView(context).apply {
        this.adapter = this@SupportAnnouncementDialog.adapter
        divider = ColorDrawable(Theme.line2)
        dividerHeight = dp(1)
        setPadding(0, dp(8), 0, dp(24))
        clipToPadding = false
        selector = ripple()
        overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        isVerticalScrollBarEnabled = false
        setOnItemClickListener { _, _, position, _ ->
            selected = records[position]
            render()
        }
    }

    init {
        // A decorative drag handle, hidden from accessibility services.
        root.addView(View(context).apply {
            background = SupportUi.shape(context, Theme.line, 2)
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }, LinearLayout.LayoutParams(dp(34), dp(4)).apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = dp(10); bottomMargin = dp(8) })
        root.addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(12), 0, dp(12), dp(4))
            minimumHeight = dp(56)
            addView(back, LinearLayout.LayoutParams(dp(48), dp(48)))
            addView(heading, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(icon("关闭", R.drawable.support_ic_close) { dismiss() }, LinearLayout.LayoutParams(dp(48), dp(48)))
        })
        root.addView(View(context).apply { setBackgroundColor(Theme.line2) }, LinearLayout.LayoutParams(MATCH_PARENT, dp(1)))
        // With weight 1 and zero height, the body takes whatever height the header and footer
        // leave.
        root.addView(body, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        root.addView(footer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        setContentView(root)
        // The sheet animation is set only when system animations are on.
        if (ValueAnimator.areAnimatorsEnabled()) window?.setWindowAnimations(R.style.SupportAnnouncementSheetAnimation)
        // Window styling and the first render run on show, because `resize` does nothing until
        // `isShowing` is true.
        setOnShowListener {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                setDimAmount(.48f)
                navigationBarColor = Theme.background
                // In `setSystemBarsAppearance` the second argument is the mask. This sets light
                // navigation bar icons on a light theme and clears them otherwise. It needs API
                // 30.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) insetsController?.setSystemBarsAppearance(if (Theme.isLight) WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS else 0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
            }
            render()
        }
        // Bumping the generation makes pending responses from earlier requests be ignored.
        setOnDismissListener { generation += 1; loading = false }
    }

    private fun dp(value: Int) = SupportUi.dp(context, value)
    private fun dpF(value: Int) = dp(value).toFloat()
    private fun label(text: String, size: Float, color: Int = Theme.text) = SupportUi.label(context, text, size, color)
    /**
     * The white mask layer only bounds the ripple; it is not drawn.
     */
    private fun ripple() = RippleDrawable(ColorStateList.valueOf(Theme.alpha(Theme.foreground, .06f)), null, ColorDrawable(Color.WHITE))

    private fun icon(title: String, resource: Int, action: () -> Unit) = ImageButton(context).apply {
        setImageResource(resource)
        imageTintList = ColorStateList.valueOf(Theme.text2)
        setPadding(dp(15), dp(15), dp(15), dp(15))
        background = RippleDrawable(
            ColorStateList.valueOf(Theme.alpha(Theme.foreground, .07f)),
            null,
            SupportUi.shape(context, Color.WHITE, 24),
        )
        // One localized string serves as both the content description and the tooltip.
        dradaDexLocalized(context, title).also { contentDescription = it; tooltipText = it }
        minimumWidth = dp(48)
        minimumHeight = dp(48)
        setOnClickListener { action() }
    }

    /**
     * Blank values and the literal text "null" (what `optString` gives for a JSON null) both
     * become null. That null cursor ends paging.
     */
    private fun nextCursor(value: JSONObject) = value.optString("announcementNextCursor").takeUnless { it.isBlank() || it == "null" }

    private fun records(value: JSONObject): List<JSONObject> {
        // Falls back to a single "announcement" object wrapped in an array. With neither key
        // present the array is empty and so is the result.
        val array = value.optJSONArray("announcements") ?: JSONArray().also { output ->
            value.optJSONObject("announcement")?.let(output::put)
        }
        // `mapNotNull` skips entries that are not objects. The filter drops any entry whose title
        // or body is blank.
        return (0 until array.length()).mapNotNull(array::optJSONObject).filter {
            it.optString("title").isNotBlank() && it.optString("body").isNotBlank()
        }
    }

    /**
     * Prefers "publishedAt" and falls back to "updatedAt". Both are parsed by `Instant.parse` as
     * ISO-8601 instants. Any failure, including both fields being blank, gives an empty string,
     * and the date line is then omitted.
     */
    private fun date(value: JSONObject): String = runCatching {
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.forLanguageTag(language))
            .format(Date.from(Instant.parse(value.optString("publishedAt").ifBlank { value.optString("updatedAt") })))
    }.getOrDefault("")

    private fun resize() {
        // The width is the screen width, capped at 688dp. The reading view is measured against the
        // same width.
        val width = context.resources.displayMetrics.widthPixels.coerceAtMost(dp(688))
        val screenHeight = context.resources.displayMetrics.heightPixels
        val maximumHeight = (screenHeight * if (selected == null) .84f else .92f).toInt()
        // Worked example: 3 records give 104+3×136 = 512dp. 8 records are capped at 5, giving
        // 784dp. An empty list gives 104dp, which the next line raises to 340dp. Every result is
        // limited to 84% of the screen height for the list and 92% for the detail.
        val contentHeight = if (selected == null) dp(104 + (records.size.coerceAtMost(5) * 136)) else readingHeight + dp(104)
        window?.setLayout(width, contentHeight.coerceAtLeast(dp(340)).coerceAtMost(maximumHeight))
    }

    private fun render() {
        back.visibility = if (selected == null) View.INVISIBLE else View.VISIBLE
        heading.text = dradaDexLocalized(context, if (selected == null) "公告列表" else "公告详情")
        val detail = selected
        if (detail == null) {
            renderedDetail = null
            // A view can have only one parent, so the list is detached from any old parent before
            // it is added. When the empty placeholder has replaced it, the list's parent is null,
            // so this branch restores it.
            if (list.parent != body) {
                body.removeAllViews()
                (list.parent as? ViewGroup)?.removeView(list)
                body.addView(list)
            }
            adapter.notifyDataSetChanged()
            // The empty-state placeholder replaces the list that was just attached.
            if (records.isEmpty()) {
                body.removeAllViews()
                body.addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setPadding(dp(24), 0, dp(24), dp(24))
                    addView(ImageView(context).apply {
                        setImageResource(R.drawable.support_ic_announcement)
                        imageTintList = ColorStateList.valueOf(Theme.text3)
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }, LinearLayout.LayoutParams(dp(28), dp(28)))
                    addView(label("暂无公告", 15f, Theme.text2), LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(16) })
                }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            // The footer stays visible after a failure even without a cursor, so a failed
            // first-page request can still be retried.
            footer.visibility = if (cursor == null && !failed) View.GONE else View.VISIBLE
            progress.visibility = if (loading) View.VISIBLE else View.GONE
            moreText.text = dradaDexLocalized(context, if (loading) "加载中…" else if (failed) "重新加载" else "加载更多")
            // While loading, the footer is disabled and dimmed. `loadPage` also returns early if a
            // request is pending.
            footer.isEnabled = !loading
            footer.alpha = if (loading) .75f else 1f
            footer.contentDescription = moreText.text
        } else {
            footer.visibility = View.GONE
            // Skip rebuilding the detail view when the shown announcement has not changed.
            val signature = listOf("id", "title", "body", "publishedAt", "updatedAt").map { detail.optString(it) }
            if (signature == renderedDetail) {
                // The content is unchanged, but the window size is still refreshed.
                if (isShowing) resize()
                return
            }
            // Keeps the scroll offset when an open announcement is rebuilt with changed content.
            // Coming from the list, the first child is not a `ScrollView`, so the offset is 0.
            val oldScroll = (body.getChildAt(0) as? ScrollView)?.scrollY ?: 0
            body.removeAllViews()
            renderedDetail = signature
            val reading = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(24), dp(28), dp(24), dp(40))
                addView(label("", 24f).apply {
                    text = detail.optString("title")
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    textDirection = View.TEXT_DIRECTION_FIRST_STRONG
                    setLineSpacing(dp(4).toFloat(), 1f)
                })
                date(detail).takeIf(String::isNotEmpty)?.let { value ->
                    addView(label("", 12f, Theme.text3).apply { text = value }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(14) })
                }
                addView(View(context).apply { setBackgroundColor(Theme.line) }, LinearLayout.LayoutParams(MATCH_PARENT, dp(1)).apply { topMargin = dp(24); bottomMargin = dp(24) })
                addView(label("", 16f).apply {
                    text = detail.optString("body")
                    setTextIsSelectable(true)
                    textDirection = View.TEXT_DIRECTION_FIRST_STRONG
                    setLineSpacing(dp(7).toFloat(), 1f)
                })
                // Measures at the window width with unspecified height to get the full natural
                // height, which `resize` adds 104dp to.
                measure(
                    View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels.coerceAtMost(dp(688)), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                )
                readingHeight = measuredHeight
            }
            body.addView(ScrollView(context).apply {
                isFillViewport = false
                isVerticalScrollBarEnabled = true
                overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
                addView(reading)
                // Posting defers the scroll until the new child has been laid out. `ScrollView`
                // clamps the offset to the child's size, so scrolling earlier could land at 0.
                post { scrollTo(0, oldScroll) }
            }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        // Runs after both branches, so the window follows the view that was just built.
        if (isShowing) resize()
    }

    /**
     * In the detail view, back returns to the list. In the list it falls through to the default
     * behaviour.
     */
    @Deprecated("Deprecated in Android framework")
    override fun onBackPressed() {
        if (selected != null) {
            selected = null
            render()
        } else super.onBackPressed()
    }

    fun update(value: JSONObject) {
        // Payloads with an equal or older revision are ignored. The generation bump also makes
        // in-flight page loads discard their responses.
        if (value.optInt("revision") <= revision) return
        generation += 1
        loading = false
        failed = false
        revision = value.optInt("revision")
        records = records(value).toMutableList()
        cursor = nextCursor(value)
        // The open announcement is kept by id if the new records still contain it. Otherwise it is
        // fetched by id, and the list shows meanwhile. A failed fetch leaves the list in place.
        selected?.optString("id")?.also { id ->
            selected = records.firstOrNull { it.optString("id") == id }
            if (selected == null) {
                val requestGeneration = generation
                load(JSONObject().put("language", language).put("id", id), { response ->
                    if (requestGeneration == generation && isShowing) {
                        // If the response has no usable record, `selected` stays null and the list
                        // remains.
                        selected = records(response.optJSONObject("result")?.optJSONObject("content") ?: JSONObject()).firstOrNull()
                        render()
                    }
                }, {})
            }
        }
        if (isShowing) render()
    }

    private fun loadPage(reset: Boolean = false) {
        // Only one page request runs at a time.
        if (loading) return
        loading = true
        failed = false
        retryReset = reset
        render()
        val requestGeneration = generation
        // A reset request omits the cursor, which asks for the first page.
        load(JSONObject().put("language", language).apply { if (!reset) cursor?.let { put("cursor", it) } }, load@{ response ->
            if (requestGeneration == generation && isShowing) {
                loading = false
                // A page in a language the app no longer shows is dropped, and the footer is free again.
                if (language != dradaDexCurrentLanguageIdentifier()) {
                    render()
                    return@load
                }
                val content = response.optJSONObject("result")?.optJSONObject("content") ?: JSONObject()
                // The list changed on the server while paging, so start over from the first page.
                if (!reset && content.optInt("revision") != revision) {
                    // `loading` was already cleared above, so this recursive call is not blocked
                    // by the guard.
                    loadPage(reset = true)
                    return@load
                }
                // Only a reset gets here with a changed revision. For example, with revision 5
                // held, a reset response at revision 4 is dropped and only the footer is
                // refreshed.
                if (content.optInt("revision") < revision) {
                    render()
                    return@load
                }
                revision = content.optInt("revision")
                val next = records(content)
                // A reset replaces the records. Otherwise new records whose id is already listed
                // are skipped. For example, held ids a and b plus an incoming page of b and c
                // append only c.
                if (reset) records = next.toMutableList() else records.addAll(next.filter { candidate -> records.none { it.optString("id") == candidate.optString("id") } })
                cursor = nextCursor(content)
                render()
            }
        }, { _ ->
            if (requestGeneration == generation && isShowing) {
                // The failed flag makes the footer offer a retry, and `retryReset` decides what
                // that retry sends.
                loading = false
                failed = true
                render()
            }
        })
    }

    /**
     * One list row, reused by the adapter through `bind`. It shows the date, an optional badge,
     * the title and an excerpt.
     */
    private inner class AnnouncementRow(context: Context) : LinearLayout(context) {
        private val title = label("", 17f).apply {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            textDirection = View.TEXT_DIRECTION_FIRST_STRONG
        }
        private val date = label("", 12f, Theme.text3)
        private val excerpt = label("", 14f, Theme.text2).apply {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(dp(4).toFloat(), 1f)
            textDirection = View.TEXT_DIRECTION_FIRST_STRONG
        }
        private val latest = label("最新", 11f, Theme.gold).apply {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            background = SupportUi.shape(context, Theme.goldSoft, 4)
            setPadding(dp(6), dp(3), dp(6), dp(3))
        }

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(24), dp(20), dp(24), dp(20))
            minimumHeight = dp(112)
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(LinearLayout(context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(date, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
                    addView(latest, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginStart = dp(8) })
                })
                addView(title, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(8) })
                addView(excerpt, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(8) })
            }, LayoutParams(0, WRAP_CONTENT, 1f))
            addView(ImageView(context).apply {
                setImageResource(R.drawable.support_ic_next)
                imageTintList = ColorStateList.valueOf(Theme.text3)
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            }, LayoutParams(dp(12), dp(16)).apply { marginStart = dp(16) })
        }

        fun bind(value: JSONObject, isLatest: Boolean) = apply {
            title.text = value.optString("title")
            date.text = this@SupportAnnouncementDialog.date(value)
            latest.visibility = if (isLatest) View.VISIBLE else View.GONE
            // Whitespace runs collapse to single spaces and the excerpt is cut to 180 characters.
            // `maxLines` then ellipsizes it further.
            excerpt.text = value.optString("body").trim().replace(Regex("\\s+"), " ").take(180)
            // Builds the spoken description from the badge, date, title and excerpt. Empty parts,
            // such as a missing date or a row without the badge, are left out.
            contentDescription = listOf(
                if (isLatest) dradaDexLocalized(context, "最新") else "",
                date.text,
                title.text,
                excerpt.text,
            ).filter { it.isNotEmpty() }.joinToString(", ")
        }
    }
}
