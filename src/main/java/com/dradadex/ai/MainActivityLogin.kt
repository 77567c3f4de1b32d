/*
 * Builds the sign-in screen and keeps the session that lets the app skip it. SessionStore keeps
 * keys, account, the retention choice and the last-active time in private SharedPreferences, and
 * resume either extends or ends a session at start. showLogin assembles the form from local
 * closures that share mode, dial, agreed and countdown. account() checks the phone or email before
 * both the code request and the login. Requests go through sendAction as auth.sendCode and then
 * auth.login, and a successful login stores the session and calls showShell. signOut clears the
 * session and reopens the form, and pickCountry reports the chosen dial code through a callback.
 */
package com.dradadex.ai

import android.content.Context
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.json.JSONObject

/** The signed-in session: keys, account, the stay-signed-in choice and the time of last use. */
internal class SessionStore(context: Context) {
    /**
     * The getters below read this store on every access, so they always show the latest write and
     * hold no copy of their own.
     */
    private val prefs = context.getSharedPreferences("dradadex_session", Context.MODE_PRIVATE)

    /**
     * orEmpty turns a missing key into "", so callers test for blank rather than null.
     */
    val accessKey: String get() = prefs.getString("access_key", null).orEmpty()
    val refreshKey: String get() = prefs.getString("refresh_key", null).orEmpty()
    val account: String get() = prefs.getString("account", null).orEmpty()
    val retention: LoginRetention get() = LoginRetention.from(prefs.getString("retention", null))

    fun store(accessKey: String, refreshKey: String) {
        prefs.edit().putString("access_key", accessKey).putString("refresh_key", refreshKey).apply()
    }

    fun signIn(account: String, accessKey: String, refreshKey: String, retention: LoginRetention, now: Long) {
        // Account, retention and last_active go in one edit, and the keys follow in a second edit
        // through store.
        prefs.edit().putString("account", account).putString("retention", retention.raw).putLong("last_active", now).apply()
        store(accessKey, refreshKey)
    }

    /**
     * Only the retention choice changes; last_active is left as it was.
     */
    fun keep(retention: LoginRetention) {
        prefs.edit().putString("retention", retention.raw).apply()
    }

    /** Checked at every start: a session unused for longer than its retention ends. */
    fun resume(now: Long): Boolean {
        // A blank access key is invalid whatever the retention. If last_active was never written
        // it reads as 0, and expired decides what that means.
        val valid = accessKey.isNotBlank() && !retention.expired(prefs.getLong("last_active", 0L), now)
        // A valid resume resets last_active to now, so retention measures idle time, not time
        // since sign-in. An invalid one clears the keys and account but keeps retention and
        // last_active.
        if (valid) prefs.edit().putLong("last_active", now).apply() else clear()
        return valid
    }

    fun clear() {
        // retention and last_active stay, so the login spinner still preselects the last choice.
        prefs.edit().remove("access_key").remove("refresh_key").remove("account").apply()
    }
}

/** The dial codes the phone field offers; CountryFlagView draws their flags. */
internal val countryDials = listOf(
    CountryDial("中国大陆", "+86", "CN"),
    CountryDial("中国香港", "+852", "HK"),
    CountryDial("中国澳门", "+853", "MO"),
    CountryDial("中国台湾", "+886", "TW"),
    CountryDial("美国", "+1", "US"),
    CountryDial("英国", "+44", "GB"),
    CountryDial("澳大利亚", "+61", "AU"),
    CountryDial("新加坡", "+65", "SG"),
    CountryDial("日本", "+81", "JP"),
    CountryDial("韩国", "+82", "KR"),
    CountryDial("科索沃", "+383", "XK"),
)

private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val codePattern = Regex("^[0-9]{6}$")

/** A phone number in digits only, checked against its dial code; null when malformed. */
internal fun phoneAccount(dial: CountryDial, input: String): String? {
    // Only spaces and hyphens are removed, so parentheses or a leading + make the match fail.
    val digits = input.filterNot { it == ' ' || it == '-' }
    // For +86, "138 0013-8000" becomes "13800138000", which is 11 digits starting 1 then 3–9, and
    // the result is "+8613800138000". Other codes accept any 5 to 15 digits.
    val valid = if (dial.dialCode == "+86") digits.matches(Regex("^1[3-9][0-9]{9}$")) else digits.matches(Regex("^[0-9]{5,15}$"))
    return if (valid) dial.dialCode + digits else null
}

/**
 * Trimmed and lowercased before matching, so the account sent and stored is lowercase.
 */
internal fun emailAccount(input: String): String? = input.trim().lowercase().takeIf { emailPattern.matches(it) }

/** Shown whenever there is no valid session; signing in leads to the tabs. */
internal fun MainActivity.showLogin(reason: String? = null) {
    // These vars are captured by the click handlers and closures below, which read and change them
    // after this function returns.
    var mode = LoginMode.PHONE
    var dial = countryDials.first()
    var agreed = false
    var countdown: CountDownTimer? = null
    val error = TextView(this).apply { setTextColor(Theme.red); textSize = 13f; visibility = View.GONE }
    // One watcher is shared by every field, so typing in any of them hides the error.
    val clearError = MainActivityAuthEditTextWatcher { error.visibility = View.GONE }
    fun field(hint: Int, type: Int) = EditText(this).apply {
        this.hint = str(hint)
        inputType = type
        isSingleLine = true
        setTextColor(Theme.text)
        setHintTextColor(Theme.text3)
        addTextChangedListener(clearError)
    }
    val phone = field(R.string.auth_phone_hint, InputType.TYPE_CLASS_PHONE)
    val email = field(R.string.auth_email_hint, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
    val code = field(R.string.auth_code_hint, InputType.TYPE_CLASS_NUMBER)
    val dialButton = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
    // Both children are rebuilt so the flag and the code follow the current dial.
    fun showDial() {
        dialButton.removeAllViews()
        dialButton.addView(CountryFlagView(this, dial.flagCode), LinearLayout.LayoutParams(dp(24), dp(16)))
        dialButton.addView(label(dial.dialCode, 15f, Theme.text).apply { setPadding(dp(6), 0, dp(8), 0) })
    }
    showDial()
    dialButton.setOnClickListener { pickCountry(dial) { dial = it; showDial() } }
    val phoneRow = row(dialButton, phone)
    val getCode = label(str(R.string.auth_get_code), 14f, Theme.gold).apply { setPadding(dp(12), dp(8), 0, dp(8)) }
    // Each tab's tag holds its LoginMode, which showMode and the click handler read back.
    val tabs = listOf(LoginMode.PHONE to R.string.auth_phone, LoginMode.EMAIL to R.string.auth_email).map { (value, title) ->
        label(str(title), 16f, Theme.text2).apply { setPadding(0, dp(8), dp(20), dp(8)); tag = value }
    }
    fun showMode() {
        tabs.forEach { tab ->
            val selected = tab.tag == mode
            tab.setTextColor(if (selected) Theme.gold else Theme.text2)
            tab.typeface = Typeface.create(Typeface.DEFAULT, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
        // Only the phone row and the email field swap; the code field stays shared by both modes.
        phoneRow.visibility = if (mode == LoginMode.PHONE) View.VISIBLE else View.GONE
        email.visibility = if (mode == LoginMode.EMAIL) View.VISIBLE else View.GONE
        error.visibility = View.GONE
    }
    tabs.forEach { tab -> tab.setOnClickListener { mode = tab.tag as LoginMode; showMode() } }
    fun fail(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }
    fun account(): String? = when (mode) {
        // The `?: null.also` form shows the error and still yields null, so callers just return on
        // null.
        LoginMode.PHONE -> phoneAccount(dial, phone.text.toString()) ?: null.also { fail(str(R.string.invalid_phone)) }
        LoginMode.EMAIL -> emailAccount(email.text.toString()) ?: null.also { fail(str(R.string.invalid_email)) }
    }
    getCode.setOnClickListener {
        val target = account() ?: return@setOnClickListener
        getCode.isEnabled = false
        getCode.text = str(R.string.auth_sending)
        // channel is the lowercased mode name, "phone" or "email". The button stays disabled until
        // a failure or the countdown ends.
        sendAction("auth.sendCode", JSONObject().put("channel", mode.name.lowercase()).put("account", target), onFailure = {
            getCode.isEnabled = true
            getCode.text = str(R.string.auth_get_code)
            fail(it)
        }) { result ->
            showMessage(str(R.string.code_sent))
            // resendAfter is in seconds, defaulting to 60, and is converted to milliseconds with a
            // tick every second.
            countdown = object : CountDownTimer(result.optLong("resendAfter", 60) * 1_000L, 1_000L) {
                override fun onTick(left: Long) {
                    // Rounds up, so 59,001 ms left gives (59,001 + 999) / 1,000 = 60 seconds.
                    getCode.text = "${str(R.string.auth_resend)} ${(left + 999) / 1_000}s"
                }

                override fun onFinish() {
                    getCode.isEnabled = true
                    getCode.text = str(R.string.auth_resend)
                }
            }.start()
        }
    }
    val indicator = AgreementIndicatorView(this)
    val agreement = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(indicator, LinearLayout.LayoutParams(dp(18), dp(18)))
        addView(
            label(str(R.string.agreement_prefix) + str(R.string.agreement_user) + str(R.string.common_and) + str(R.string.agreement_privacy), 12f, Theme.text2)
                .apply { setPadding(dp(8), 0, 0, 0) },
        )
        setOnClickListener {
            // Tapping anywhere on the row flips agreed and mirrors it to the indicator.
            agreed = !agreed
            indicator.selectedState = agreed
        }
    }
    val retention = DradaDexSpinner(this).apply {
        adapter = ArrayAdapter(this@showLogin, android.R.layout.simple_spinner_dropdown_item, LoginRetention.entries.map { AppI18n.t(this@showLogin, it.title) })
        setSelection(LoginRetention.entries.indexOf(session.retention))
    }
    val retentionDetail = label("", 12f, Theme.text3)
    retention.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            retentionDetail.text = AppI18n.t(this@showLogin, LoginRetention.entries[position].detail)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
    val login = label(str(R.string.auth_login_now), 16f, Theme.onAction).apply {
        gravity = Gravity.CENTER
        background = SupportUi.shape(this@showLogin, Theme.actionFill, 24)
    }
    login.setOnClickListener {
        val target = account() ?: return@setOnClickListener
        // Checks run in order: account, then the six-digit code, then agreement. The first failure
        // shows its message and stops the handler.
        if (!codePattern.matches(code.text.toString().trim())) return@setOnClickListener fail(str(R.string.invalid_code))
        if (!agreed) return@setOnClickListener fail(AppI18n.t(this, "请先阅读并同意用户协议和隐私政策"))
        // Disabled to block repeat submits; only the failure path enables it again.
        login.isEnabled = false
        // The spinner position indexes LoginRetention.entries, the same list that filled the
        // adapter.
        val keep = LoginRetention.entries[retention.selectedItemPosition]
        val payload = JSONObject().put("account", target).put("code", code.text.toString().trim()).put("retention", keep.raw)
        sendAction("auth.login", payload, onFailure = { login.isEnabled = true; fail(it) }) { result ->
            countdown?.cancel()
            session.signIn(target, result.optString("accessKey"), result.optString("refreshKey"), keep, System.currentTimeMillis())
            // bootstrap must be set before showShell, which replaces the content view.
            bootstrap = result.optJSONObject("bootstrap")
            showShell()
        }
    }
    val form = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(28), dp(56), dp(28), dp(28))
        addView(label(str(R.string.login_title), 26f, Theme.text).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) })
        addView(label(str(R.string.login_subtitle), 14f, Theme.text2).apply { setPadding(0, dp(6), 0, dp(24)) })
        addView(LinearLayout(this@showLogin).apply { tabs.forEach(::addView) })
        addView(phoneRow)
        addView(email)
        addView(row(code, getCode))
        addView(retention)
        addView(retentionDetail)
        addView(agreement, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) })
        addView(error, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(12) })
        addView(login, LinearLayout.LayoutParams(MATCH_PARENT, dp(48)).apply { topMargin = dp(20) })
        addView(label(str(R.string.app_copyright), 11f, Theme.text3).apply { gravity = Gravity.CENTER; setPadding(0, dp(32), 0, 0) })
    }
    // showMode hides the error, so the reason is shown only after it.
    showMode()
    reason?.let(::fail)
    setContentView(ScrollView(this).apply { setBackgroundColor(Theme.background); addView(form) })
}

/** Drops the keys and returns to the login screen, which tells the reason when one is given. */
internal fun MainActivity.signOut(reason: String? = null) {
    // Keys go first, then bootstrap, so the login form starts with no session left.
    session.clear()
    bootstrap = null
    showLogin(reason)
}

/** The dial-code picker: search by name, English name, code or digits. */
private fun MainActivity.pickCountry(current: CountryDial, chosen: (CountryDial) -> Unit) {
    val dialog = DradaDexDialog(this)
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    fun render(query: String) {
        list.removeAllViews()
        // The query is trimmed and lowercased for the comparison, and a blank query shows every
        // entry.
        val matches = countryDials.filter { query.isBlank() || it.searchText.contains(query.trim().lowercase()) }
        if (matches.isEmpty()) list.addView(label(AppI18n.t(this, getString(R.string.country_empty)), 14f, Theme.text3))
        matches.forEach { entry ->
            list.addView(
                LinearLayout(this).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(0, dp(10), 0, dp(10))
                    addView(CountryFlagView(this@pickCountry, entry.flagCode), LinearLayout.LayoutParams(dp(24), dp(16)))
                    // The current dial is drawn in gold to mark it.
                    addView(label("${AppI18n.t(this@pickCountry, entry.name)}  ${entry.dialCode}", 15f, if (entry == current) Theme.gold else Theme.text).apply { setPadding(dp(10), 0, 0, 0) })
                    // The dialog is dismissed before the callback runs.
                    setOnClickListener { dialog.dismiss(); chosen(entry) }
                },
            )
        }
    }
    // Each edit reruns render with the new text.
    val search = input(getString(R.string.country_search), "").apply { addTextChangedListener(MainActivityAuthEditTextWatcher(::render)) }
    render("")
    dialog.setContentView(
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(20))
            background = SupportUi.shape(this@pickCountry, Theme.surface, 16)
            addView(label(AppI18n.t(this@pickCountry, getString(R.string.country_select)), 18f, Theme.text))
            addView(label(AppI18n.t(this@pickCountry, getString(R.string.country_subtitle)), 12f, Theme.text3))
            addView(search)
            // The list keeps a fixed 320dp height and scrolls inside it.
            addView(ScrollView(this@pickCountry).apply { addView(list) }, LinearLayout.LayoutParams(MATCH_PARENT, dp(320)))
        },
    )
    dialog.show()
}

/** A horizontal row in which a text field takes the remaining width. */
internal fun MainActivity.row(vararg views: View) = LinearLayout(this).apply {
    gravity = Gravity.CENTER_VERTICAL
    // An EditText gets zero width with weight 1 and fills the rest of the row, while other views
    // wrap their content.
    views.forEach { view -> addView(view, if (view is EditText) LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f) else LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)) }
}
