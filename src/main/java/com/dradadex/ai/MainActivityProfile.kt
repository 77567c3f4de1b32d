/*
 * Builds the Profile and Recharge tabs of MainActivity from views, plus a language picker dialog
 * and an orders dialog. Answers from the profile and membership actions are merged into the
 * activity's bootstrap JSON, and the account summary and membership page are redrawn from it. The
 * orders dialog keeps its state in Ref boxes shared by local closures and by the companion
 * handlers for loaded pages, errors, chip clicks, scrolling and search. Each orders load bumps a
 * serial, and the handlers apply an answer only when its serial is still the latest. A theme or
 * language change saves the choice and rebuilds the shell on the Profile tab.
 */
package com.dradadex.ai

import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/*
 * The Profile tab (account, language, theme, stay-signed-in, notifications, the profile content,
 * orders, sign-out) and the Recharge tab (membership, credits and paying through billing).
 */

private fun MainActivity.button(source: String, action: () -> Unit) = label(source, 15f, Theme.onAction).apply {
    gravity = Gravity.CENTER
    setPadding(dp(12), dp(12), dp(12), dp(12))
    // The click only runs action, so a caller that needs the button inside its handler (the pay
    // buttons below) passes an empty action and sets its own listener afterwards.
    background = SupportUi.shape(this@button, Theme.actionFill, 22)
    setOnClickListener { action() }
}

/**
 * Called when a chip is built and again by onProfileOrdersClick for every chip in the row, so only
 * the chip at the chosen position keeps the selected colors.
 */
private fun MainActivity.styleChip(chip: TextView, selected: Boolean) {
    chip.setTextColor(if (selected) Theme.onAction else Theme.text2)
    chip.background = SupportUi.shape(this, if (selected) Theme.actionFill else Theme.surface2, 14)
}

private fun MainActivity.chip(source: String, selected: Boolean) = label(source, 13f).apply {
    setPadding(dp(12), dp(6), dp(12), dp(6))
    styleChip(this, selected)
}

/**
 * The view's layout params are replaced outright, so params set on it earlier are lost; the same
 * view is returned so the call can wrap an addView argument.
 */
private fun MainActivity.spaced(view: View) = view.apply { layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginStart = dp(8) } }

/** A line of a section: an optional icon, the title and a value at the end. */
private fun MainActivity.settingRow(title: String, value: String = "", icon: View? = null, onClick: (() -> Unit)? = null) =
    LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, dp(12), 0, dp(12))
        icon?.let { addView(it, LinearLayout.LayoutParams(dp(20), dp(20)).apply { marginEnd = dp(10) }) }
        // Zero width with weight 1 lets the title take all free space, which pushes the value
        // label to the end of the row.
        addView(label(title), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        // The value label is the last child; showProfileTab inserts the support badge at
        // childCount - 1, which puts it just before this label.
        addView(label(value, 13f, Theme.text3))
        // Rows built without onClick get no listener.
        onClick?.let { action -> setOnClickListener { action() } }
    }

/** A rounded card of rows added to the page. */
private fun MainActivity.section(page: LinearLayout, vararg views: View) = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    setPadding(dp(16), dp(8), dp(16), dp(8))
    background = SupportUi.shape(this@section, Theme.surface, 12, Theme.line)
    views.forEach { addView(it) }
    // The card adds itself to page with a 12dp top margin and is returned, so showProfileTab can
    // keep the about card and fill it later.
    page.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(12) })
}

/**
 * Cents are divided by 100 and formatted with Locale.US so the decimal mark is a point on every
 * device locale; e.g. 1990 gives ¥19.90 and 5 gives ¥0.05.
 */
internal fun orderPrice(cents: Int) = "¥" + String.format(Locale.US, "%.2f", cents / 100.0)

/** An order's status title: refunded and expired orders show as canceled. */
internal fun orderStatusTitle(status: String) = when (status) {
    "paid" -> "已支付"
    "canceled", "cancelled", "refunded", "expired" -> "已取消"
    else -> "待支付"
}

/**
 * The translated status title, the price from amount, and the first ten characters of createdAt,
 * joined by " · "; a missing amount gives ¥0.00 and a missing createdAt an empty last part.
 */
internal fun orderLine(activity: MainActivity, order: JSONObject) =
    listOf(AppI18n.t(activity, orderStatusTitle(order.optString("status"))), orderPrice(order.optInt("amount")), order.optString("createdAt").take(10))
        .joinToString(" · ")

/** Credits and VIP state from the bootstrap's membership snapshot; empty before it is known. */
private fun MainActivity.membershipSummary(): String {
    // Without a bootstrap or its billing object the summary is empty; a missing vipMembership, or
    // active false, falls back to the no-membership title.
    val billing = bootstrap?.optJSONObject("billing") ?: return ""
    val vip = bootstrap?.optJSONObject("vipMembership")
    // Only the first ten characters of expiresAt are shown.
    val member = if (vip?.optBoolean("active") == true) "${t("VIP 会员")} · ${t("有效期至")} ${vip.optString("expiresAt").take(10)}" else t("未开通会员")
    return "${t("积分")} ${billing.optInt("credits")} · $member"
}

/** Takes a profile or membership answer into the bootstrap and redraws the membership page. */
private fun MainActivity.mergeMembership(result: JSONObject) {
    // A missing bootstrap is created first so the merge has a target; account is replaced only
    // when the answer carries one.
    val target = bootstrap ?: JSONObject().also { bootstrap = it }
    result.optJSONObject("account")?.let { target.put("account", it) }
    MembershipSnapshot.mergeInto(target, result)
    // Invoked only when non-null, so nothing is redrawn when no membership page has a refresh set.
    refreshMembershipPage?.invoke()
}

/** Builds the tabs again in the current language and theme, back on the Profile tab. */
private fun MainActivity.rebuild() {
    // The theme and window colors are set before showShell so the rebuilt views use the new
    // colors.
    setTheme(if (Theme.isLight) R.style.AppThemeLight else R.style.AppTheme)
    window.setBackgroundDrawable(ColorDrawable(Theme.background))
    @Suppress("DEPRECATION")
    window.statusBarColor = Theme.background
    // The light status bar flag is set only in light mode so the status icons stay readable on a
    // light background; 0 clears it for dark.
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = if (Theme.isLight) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    showShell()
    selectTab(3)
}

private fun MainActivity.switchTheme(mode: DradaDexThemeMode) {
    // Choosing the mode already in use returns before anything is saved or rebuilt.
    if (mode == Theme.mode) return
    Theme.mode = mode
    // The mode id is written asynchronously with apply and then the tabs are rebuilt, so the
    // choice survives restarts.
    getSharedPreferences(MainActivity.SETTINGS, 0).edit().putString(MainActivity.THEME_MODE, mode.id).apply()
    rebuild()
}

/** The Profile tab. */
internal fun MainActivity.showProfileTab(page: LinearLayout) {
    // Starts with session.account until the profile answer gives a name.
    val name = label(session.account, 18f).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
    val summary = label(membershipSummary(), 13f, Theme.text2)
    // With announce false neither the failure nor the success message is shown; the name falls
    // back to session.account when the answer's account name is missing or blank.
    fun refresh(announce: Boolean) = sendAction("profile", onFailure = { if (announce) showMessage(it) }) { result ->
        mergeMembership(result)
        name.text = bootstrap?.optJSONObject("account")?.optString("name").orEmpty().ifBlank { session.account }
        summary.text = membershipSummary()
        if (announce) showMessage(t("账号信息已更新"))
    }
    section(
        page,
        name,
        label(getString(R.string.profile_subtitle), 13f, Theme.text3),
        summary,
        settingRow(getString(R.string.refresh_account), "›") { refresh(true) },
        settingRow("我的订单", "›") { showOrders() },
        supportBadge().let { badge -> settingRow("客服与反馈", "›", supportIcon()) { showSupport(badge) }.apply { addView(badge, childCount - 1) } },
    )
    // Each build of the tab refreshes the account once without messages.
    refresh(false)

    val themes = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, dp(12), 0, dp(12))
        addView(label("外观"), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        // One chip per theme mode, the current one styled as selected; a click only switches,
        // since rebuild recreates this row with the new selection.
        DradaDexThemeMode.entries.forEach { mode -> addView(spaced(chip(mode.title, mode == Theme.mode).apply { setOnClickListener { switchTheme(mode) } })) }
    }
    val retention = DradaDexSpinner(this).apply {
        adapter = ArrayAdapter(this@showProfileTab, android.R.layout.simple_spinner_dropdown_item, LoginRetention.entries.map { t(it.title) })
        // Adapter titles follow the order of LoginRetention.entries, so a spinner position maps
        // straight back to an entry.
        setSelection(LoginRetention.entries.indexOf(session.retention))
    }
    val retentionDetail = label(session.retention.detail, 12f, Theme.text3)
    retention.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Only the detail text follows the spinner; the choice is kept only when the save
            // button runs.
            retentionDetail.text = t(LoginRetention.entries[position].detail)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
    // Read once while the tab is built; the enable chip appears only when notifications are not
    // allowed.
    val allowed = DradaDexSystemNotifications.allowed(this)
    val notifications = settingRow("系统通知", if (allowed) "已开启" else "未开启").apply {
        if (!allowed) addView(spaced(chip("开启通知", true).apply { setOnClickListener { DradaDexSystemNotifications.request(this@showProfileTab) } }))
    }
    section(
        page,
        settingRow(getString(R.string.language_switch), AppI18n.current.nativeName, GlobeIconView(this)) { showLanguages() },
        themes,
        label("保持登录时长", 13f, Theme.text3).apply { setPadding(0, dp(8), 0, 0) },
        retention,
        retentionDetail,
        notifications,
        button(getString(R.string.save_preferences)) {
            // The retention at the spinner's current position is kept through session.
            session.keep(LoginRetention.entries[retention.selectedItemPosition])
            showMessage(t("偏好设置已保存"))
        }.apply { layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMargins(0, dp(8), 0, dp(8)) } },
    )

    // The about card is added empty now so its place on the page is fixed; its rows arrive when
    // MobileProfileContent.load calls back.
    val about = section(page)
    MobileProfileContent.load(this) { content ->
        val items = content.optJSONArray("sections") ?: JSONArray()
        for (index in 0 until items.length()) {
            // Entries that are not objects are skipped; a missing sections array adds no rows.
            val item = items.optJSONObject(index) ?: continue
            about.addView(settingRow(item.optString("title"), "›") {
                // Each row opens a dialog with the item's translated title and body.
                DradaDexAlertDialogBuilder(this).setTitle(t(item.optString("title"))).setMessage(t(item.optString("body")))
                    .setPositiveButton(t(getString(R.string.common_ok)), null).show()
            })
        }
    }

    page.addView(
        SupportUi.label(this, getString(R.string.logout_device), 16f, Theme.red).apply {
            gravity = android.view.Gravity.CENTER
            background = SupportUi.shape(this@showProfileTab, Theme.surface, 12, Theme.line)
            // The sign-out row is added straight to the page, below every section, with a 24dp
            // gap.
            setOnClickListener { signOut() }
        },
        LinearLayout.LayoutParams(MATCH_PARENT, dp(48)).apply { topMargin = dp(24) },
    )
}

/** The language list, searched through LanguageSearchWatcher; the root's tag is its dialog. */
private fun MainActivity.showLanguages() {
    val dialog = DradaDexDialog(this)
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        // The dialog is stored as root's tag because renderLanguages receives only root and
        // dismisses the dialog through it.
        tag = dialog
        setPadding(dp(20), dp(20), dp(20), dp(20))
        background = SupportUi.shape(this@showLanguages, Theme.surface, 16)
    }
    root.addView(label(getString(R.string.language_select), 18f))
    root.addView(label(getString(R.string.language_subtitle), 12f, Theme.text3))
    root.addView(
        input(getString(R.string.language_search), "").apply { addTextChangedListener(LanguageSearchWatcher(list, this@showLanguages, root)) },
    )
    root.addView(ScrollView(this).apply { addView(list) }, LinearLayout.LayoutParams(MATCH_PARENT, dp(360)))
    // An empty query lists every supported language before anything is typed.
    MainActivity.renderLanguages(list, this, root, "")
    dialog.setContentView(root)
    dialog.show()
}

/** The Recharge tab: the membership page, redrawn through refreshMembershipPage while attached. */
internal fun MainActivity.showRechargeTab(page: LinearLayout) {
    // body is the only container redrawn, so the rest of the page stays in place.
    val body = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    page.addView(body)
    val refresh = { renderMembership(body) }
    // The attach listener receives the redraw, which lets merged membership answers redraw this
    // page while it is attached.
    body.addOnAttachStateChangeListener(MembershipPageAttachListener(this, refresh))
    // Drawn at once from the cached bootstrap, then refreshed from the membership answer, which
    // mergeMembership folds in.
    refresh()
    sendAction("membership") { mergeMembership(it) }
}

private fun MainActivity.renderMembership(body: LinearLayout) {
    // Cleared first so repeated redraws don't stack copies.
    body.removeAllViews()
    val snapshot = bootstrap
    val billing = snapshot?.optJSONObject("billing")
    // Until the bootstrap and its billing object exist, only a loading label is shown.
    if (snapshot == null || billing == null) {
        body.addView(label("加载中…", 14f, Theme.text3))
        return
    }
    val membership = snapshot.optJSONObject("vipMembership")
    val active = membership?.optBoolean("active") == true
    val vip = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(VipPremiumIconView(this@renderMembership), LinearLayout.LayoutParams(dp(36), dp(36)))
        addView(spaced(label(if (active) "VIP 会员" else "未开通会员", 17f, if (active) Theme.gold else Theme.text)))
    }
    // Empty for inactive members; otherwise the first ten characters of expiresAt.
    val until = if (active) "${t("有效期至")} ${membership?.optString("expiresAt").orEmpty().take(10)}" else ""
    section(body, vip, label(until, 12f, Theme.text3), label("积分余额", 13f, Theme.text3), label(billing.optInt("credits").toString(), 28f, Theme.gold))
    body.addView(label("充值套餐", 15f, Theme.text2).apply { setPadding(0, dp(16), 0, 0) })
    // A missing plans array shows the heading with no plans.
    val plans = billing.optJSONArray("plans") ?: JSONArray()
    for (index in 0 until plans.length()) {
        val plan = plans.optJSONObject(index) ?: continue
        val pay = button("立即支付") {}
        pay.setOnClickListener {
            // Disabled while the request is out and enabled again on success or failure, so one
            // tap sends one payment request.
            pay.isEnabled = false
            sendAction("membership.mockPay", JSONObject().put("planId", plan.optString("id")), onFailure = { pay.isEnabled = true; showMessage(it) }) { result ->
                pay.isEnabled = true
                mergeMembership(result)
                // Only an order whose status is paid gives the success message; any other status,
                // or no order object, gives the pending message.
                showMessage(t(if (result.optJSONObject("order")?.optString("status") == "paid") "支付成功" else "支付未完成，订单待支付"))
            }
        }
        section(
            body,
            label(plan.optString("title"), 16f),
            label("+${plan.optInt("credits")} ${t("积分")} · ${orderPrice(plan.optInt("price"))}", 13f, Theme.text2).apply { setPadding(0, dp(4), 0, dp(8)) },
            pay,
        )
    }
    // Only the entry at index 0 of orders is shown, and the card is left out when there are none.
    snapshot.optJSONArray("orders")?.optJSONObject(0)?.let { order ->
        section(body, settingRow("最近订单", orderStatusTitle(order.optString("status"))), label(t(order.optString("title")) + " · " + orderLine(this, order), 12f, Theme.text3))
    }
}

/** Order status filters: the status the backend filters by, and its title. */
private val orderFilters = listOf("" to "全部", "paid" to "已支付", "unpaid" to "待支付", "canceled" to "已取消")
/**
 * Sent as pageSize with every orders request.
 */
private const val ORDERS_PAGE_SIZE = 20

/**
 * The orders screen. Its state sits in boxes the closures share: the filter chosen, the pages
 * loaded and the total, a request serial (an answer to an older request is dropped), the loading,
 * more-to-come and failed flags, the status filter and search text sent, the last error and
 * answer, and the loader, which asks for the first page or the next one.
 */
private fun MainActivity.showOrders() {
    // Filter index 0 matches the first chip, which starts selected.
    val filter = Ref.IntRef()
    val page = Ref.IntRef()
    val total = Ref.IntRef()
    val serial = Ref.LongRef()
    val loading = Ref.BooleanRef()
    val hasMore = Ref.BooleanRef()
    val failed = Ref.BooleanRef()
    // Status and query start empty, which is the all-orders filter with no search text.
    val status = Ref.ObjectRef<String>().apply { element = "" }
    val query = Ref.ObjectRef<String>().apply { element = "" }
    val error = Ref.ObjectRef<String?>()
    val answer = Ref.ObjectRef<JSONObject?>()
    val load = Ref.ObjectRef<(Boolean) -> Unit>()
    // orders is the adapter's own list, so the handlers change it in place and then notify the
    // adapter.
    val orders = ArrayList<JSONObject>()
    // Ids of listed orders; the loaded handler skips an order whose id is already here.
    val shown = HashSet<String>()
    val adapter = MainActivity.ProfileOrdersScreenAdapter(this, orders)
    val title = label("我的订单", 18f)
    // The footer shows the loading state and also serves as the retry and load-more button.
    val footer = label("", 13f, Theme.text2).apply { gravity = Gravity.CENTER; setPadding(0, dp(12), 0, dp(4)) }
    val input = input("搜索订单号", "").apply { imeOptions = EditorInfo.IME_ACTION_SEARCH }
    val listView = ListView(this).apply {
        this.adapter = adapter
        divider = ColorDrawable(Theme.line)
        dividerHeight = 1
    }
    val chips = LinearLayout(this)
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(20), dp(20), dp(16))
        background = SupportUi.shape(this@showOrders, Theme.surface, 16)
        addView(title)
        addView(input)
        addView(HorizontalScrollView(this@showOrders).apply { isHorizontalScrollBarEnabled = false; addView(chips) })
        addView(listView, LinearLayout.LayoutParams(MATCH_PARENT, dp(360)))
        addView(footer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }
    orderFilters.forEachIndexed { index, (_, name) ->
        chips.addView(chip(name, index == 0).apply {
            isSingleLine = true
            // Every chip but the first gets the 8dp start gap.
            if (index > 0) spaced(this)
            setOnClickListener(
                ProfileOrdersClickListener(
                    filter, index, status, query, this@showOrders, input, error, listView, load, title, loading, hasMore,
                    page, footer, answer, orderFilters, chips, adapter,
                ),
            )
        })
    }
    // The serial is bumped before the request and its value is captured in both callbacks; a later
    // load raises it, so answers to this one are dropped. Appending asks for page + 1, e.g. page 3
    // after two pages, otherwise page 1.
    load.element = { append ->
        serial.element += 1
        loading.element = true
        footer.text = t("加载中…")
        val payload = JSONObject().put("page", if (append) page.element + 1 else 1).put("pageSize", ORDERS_PAGE_SIZE)
            .put("status", status.element).put("query", query.element)
        val loaded = MainActivityProfileOrdersLoadedCallback(
            status.element, this, serial.element, serial, root, orders, append, error, shown, loading, hasMore,
            query.element.isNotBlank(), answer, page, listView, query.element, footer, input, load, title, failed,
            orderFilters, chips, adapter, total,
        )
        val refused = MainActivityProfileOrdersErrorCallback(
            status.element, this, serial.element, serial, root, loading, footer, input, error, listView, answer, title,
            failed, page, load, orders, chips, adapter, total,
        )
        sendAction("profile.orders", payload, onFailure = { refused(it) }) { loaded(it) }
    }
    // A tap works only when nothing is loading and there is more to load or the last load failed;
    // it appends if a page is loaded, otherwise starts from page 1.
    footer.setOnClickListener { if (!loading.element && (hasMore.element || failed.element)) load.element(page.element > 0) }
    listView.setOnScrollListener(object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, state: Int) = Unit
        override fun onScroll(view: AbsListView, first: Int, visible: Int, count: Int) {
            // Fires whenever the last row is visible, often many times; loadNextOrdersPage filters
            // them, and load sets loading before sending, so only one request goes out.
            if (count > 0 && first + visible >= count) MainActivityNextOrdersPageAction(load, loading, error, this@showOrders, hasMore).invoke()
        }
    })
    val dialog = DradaDexDialog(this).apply { setContentView(root) }
    // Returning true consumes the keyboard action.
    input.setOnEditorActionListener { _, _, _ -> MainActivitySearchOrdersAction(this, input, query, load, dialog, error).invoke(); true }
    // The first page is requested before the dialog is shown.
    load.element(false)
    dialog.show()
}

/** The orders list reached its end: its next page loads, unless one is loading, none is left, the last load failed (the footer retries it) or the screen is closing. */
internal fun MainActivity.Companion.loadNextOrdersPage(
    load: Ref.ObjectRef<*>,
    loading: Ref.BooleanRef,
    error: Ref.ObjectRef<*>,
    activity: MainActivity,
    hasMore: Ref.BooleanRef,
) {
    // load.element holds the closure built in showOrders; true means append the next page.
    if (!loading.element && hasMore.element && error.element == null && !activity.isFinishing) (load.element as Function1<*, *>).call(true)
}

/** The orders search's keyboard action: the trimmed text is searched from the first page, the status filter kept. */
internal fun MainActivity.Companion.searchOrders(
    activity: MainActivity,
    edit: EditText,
    query: Ref.ObjectRef<*>,
    load: Ref.ObjectRef<*>,
    dialog: Dialog,
    error: Ref.ObjectRef<*>,
) {
    // A search from a dialog that is no longer showing does nothing.
    if (!dialog.isShowing) return
    query.set(edit.text.toString().trim())
    // The error is cleared so paging by scroll, which stops while an error is set, works again
    // after the search.
    error.set(null)
    (load.element as Function1<*, *>).call(false)
}

/**
 * The languages whose names, region or id hold the query; choosing one saves it, closes the
 * dialog (root's tag) and builds the screens again in that language.
 */
internal fun MainActivity.Companion.renderLanguages(
    list: LinearLayout,
    activity: MainActivity,
    root: LinearLayout,
    query: String,
) {
    // Cleared so each keystroke redraws the list from scratch.
    list.removeAllViews()
    // An empty or blank query matches every language.
    val needle = query.trim().lowercase()
    val matches = AppI18n.supportedLanguages.filter { needle.isEmpty() || it.searchText.contains(needle) }
    // When nothing matches only the empty message is shown, as the loop below adds no rows.
    if (matches.isEmpty()) list.addView(activity.label(activity.getString(R.string.language_empty), 14f, Theme.text3))
    matches.forEach { language ->
        val chosen = language == AppI18n.current
        list.addView(
            LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, activity.dp(10), 0, activity.dp(10))
                addView(TextView(activity).apply { text = language.flag; textSize = 20f })
                addView(activity.spaced(TextView(activity).apply { text = language.nativeName; textSize = 15f; setTextColor(if (chosen) Theme.gold else Theme.text) }))
                addView(activity.spaced(TextView(activity).apply { text = "${language.englishName} · ${language.regionName}"; textSize = 12f; setTextColor(Theme.text3) }))
                setOnClickListener {
                    (root.tag as? Dialog)?.dismiss()
                    if (!chosen) {
                        AppI18n.save(activity, language)
                        // The layout direction is applied before rebuild so the new views take the
                        // new language's direction.
                        activity.applyLayoutDirection()
                        activity.rebuild()
                        activity.showMessage(activity.t(activity.getString(R.string.language_changed)))
                    }
                }
            },
        )
    }
}

internal fun MainActivity.Companion.onProfileOrdersLoaded(
    statusSent: String,
    activity: MainActivity,
    requestSerial: Long,
    latestSerial: Ref.LongRef,
    root: LinearLayout,
    orderList: List<*>,
    append: Boolean,
    error: Ref.ObjectRef<*>,
    shownIds: Set<*>,
    loading: Ref.BooleanRef,
    hasMore: Ref.BooleanRef,
    searching: Boolean,
    answer: Ref.ObjectRef<*>,
    page: Ref.IntRef,
    listView: ListView,
    querySent: String,
    footer: TextView,
    input: EditText,
    load: Ref.ObjectRef<*>,
    title: TextView,
    failed: Ref.BooleanRef,
    filters: List<*>,
    chips: LinearLayout,
    adapter: ProfileOrdersAdapter,
    total: Ref.IntRef,
    json: JSONObject?,
): Unit {
    // An answer to a request older than the latest one is dropped.
    if (requestSerial != latestSerial.element || json == null) return
    // Only the newest answer clears the loading, failed and error state.
    loading.element = false
    failed.element = false
    error.set(null)
    answer.set(json)
    @Suppress("UNCHECKED_CAST") val orders = orderList as MutableList<JSONObject>
    @Suppress("UNCHECKED_CAST") val shown = shownIds as MutableSet<String>
    // A first-page answer replaces the list: the orders and their ids are cleared and the list
    // goes back to the top.
    if (!append) {
        orders.clear()
        shown.clear()
        listView.setSelection(0)
    }
    val arrived = json.optJSONArray("orders") ?: JSONArray()
    // Orders added since the last page shift the pages, so one already shown is not shown twice.
    for (index in 0 until arrived.length()) arrived.optJSONObject(index)?.takeIf { shown.add(it.optString("id")) }?.let(orders::add)
    // The page comes from the answer, or the last page + 1 when missing; e.g. an answer without
    // page after page 1 sets 2.
    page.element = json.optInt("page", page.element + 1)
    hasMore.element = json.optBoolean("hasMore")
    // Without a total in the answer, the number of orders now listed is used.
    total.element = json.optInt("total", orders.size)
    adapter.notifyDataSetChanged()
    title.text = "${AppI18n.t(activity, "我的订单")} · ${total.element}"
    // An empty list with a search shows the no-match text, an empty list otherwise the no-orders
    // text; a list with more pages shows load more, and a full list says there are no more.
    footer.text = AppI18n.t(
        activity,
        when {
            orders.isEmpty() && searching -> "没有匹配的订单"
            orders.isEmpty() -> "暂无订单"
            hasMore.element -> "加载更多"
            else -> "没有更多订单"
        },
    )
}

internal fun MainActivity.Companion.onProfileOrdersError(
    statusSent: String,
    activity: MainActivity,
    requestSerial: Long,
    latestSerial: Ref.LongRef,
    root: LinearLayout,
    loading: Ref.BooleanRef,
    footer: TextView,
    input: EditText,
    error: Ref.ObjectRef<*>,
    listView: ListView,
    answer: Ref.ObjectRef<*>,
    title: TextView,
    failed: Ref.BooleanRef,
    page: Ref.IntRef,
    load: Ref.ObjectRef<*>,
    orders: List<*>,
    chips: LinearLayout,
    adapter: ProfileOrdersAdapter,
    total: Ref.IntRef,
    message: String?,
): Unit {
    // An error for a superseded request is ignored, so it cannot mark the newest load as failed.
    if (requestSerial != latestSerial.element) return
    loading.element = false
    failed.element = true
    // The message is turned into user-facing text, stored as the error so scroll paging stops, and
    // shown in the footer with a tap-to-retry hint; loaded orders stay listed.
    val shown = AppI18n.userVisibleMessage(activity, message)
    error.set(shown)
    footer.text = "$shown · ${AppI18n.t(activity, "点击重试")}"
}

internal fun MainActivity.Companion.onProfileOrdersClick(
    filterIndex: Ref.IntRef,
    position: Int,
    statusFilter: Ref.ObjectRef<*>,
    query: Ref.ObjectRef<*>,
    activity: MainActivity,
    input: EditText,
    error: Ref.ObjectRef<*>,
    listView: ListView,
    load: Ref.ObjectRef<*>,
    title: TextView,
    loading: Ref.BooleanRef,
    hasMore: Ref.BooleanRef,
    page: Ref.IntRef,
    footer: TextView,
    answer: Ref.ObjectRef<*>,
    filters: List<*>,
    chips: LinearLayout,
    adapter: MainActivity.ProfileOrdersScreenAdapter,
    view: View?,
): Unit {
    // A status filter chip: it is chosen, the search text is taken, and the list starts again at its first page.
    filterIndex.element = position
    // The first item of the chosen pair is the status sent to the backend; an empty string means
    // all.
    statusFilter.set((filters[position] as Pair<*, *>).first)
    // The search box text is taken as the query even if it was never submitted.
    query.set(input.text.toString().trim())
    // Page 0 means nothing is loaded, so a footer retry after a failure starts from the first
    // page.
    page.element = 0
    for (index in 0 until chips.childCount) activity.styleChip(chips.getChildAt(index) as TextView, index == position)
    (load.element as Function1<*, *>).call(false)
}
