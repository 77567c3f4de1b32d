package com.dradadex.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import org.json.JSONObject

/**
 * Hosts every screen: the tab shell, and the bodies of the closure classes, which sit in the
 * companion extension files MainActivity<Screen>.kt.
 */
class MainActivity : Activity() {
    var refreshMembershipPage: (() -> Unit)? = null

    internal lateinit var diagnostics: SupportDiagnostics
        private set
    internal val session by lazy { SessionStore(this) }

    /** The account and the actions' availability, from the backend's bootstrap action. */
    internal var bootstrap: JSONObject? = null
    internal val tabs = ArrayList<TabItemView>()
    private lateinit var updates: AppUpdates

    /** Whether the activity is in front: between onResume and onPause. */
    internal var inFront = false
        private set

    /** The account's projects as the Movies tab last loaded them. */
    internal var projects: List<MovieProject> = emptyList()

    /** The AI submissions in flight, so that a repeated intent is not started twice. */
    internal val aiSubmissions = AiSubmissionRegistry()
    private val contentPicks = HashMap<Int, (Uri?) -> Unit>()
    private var nextPick = 0
    private lateinit var content: FrameLayout
    private var selectedTab = -1

    /** Closes the screen shown over the tabs (the support chat); null when none is shown. */
    internal var closeOverlay: (() -> Unit)? = null

    /** The backend origin, a setting so that runs and tests can point it at a stand-in. */
    val backendOrigin: String
        get() = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(BACKEND_ORIGIN, null)
            ?: DEFAULT_BACKEND_ORIGIN

    override fun onCreate(savedInstanceState: Bundle?) {
        Theme.mode = DradaDexThemeMode.fromId(
            getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(THEME_MODE, null),
        )
        setTheme(if (Theme.isLight) R.style.AppThemeLight else R.style.AppTheme)
        super.onCreate(savedInstanceState)
        AppI18n.load(this)
        applyLayoutDirection()
        diagnostics = SupportDiagnostics(File(filesDir, "support-diagnostics"))
        SupportDiagnosticsRuntime.use(this, diagnostics)
        updates = createUpdates()
        if (session.resume(System.currentTimeMillis())) {
            showShell()
            sendAction("bootstrap") { bootstrap = it }
        } else {
            showLogin()
        }
        openNotification(intent)
    }

    /** AppUpdates runs with the foreground; the installer's result comes back under INSTALLER_REQUEST. */
    override fun onResume() { super.onResume(); inFront = true; updates.start() }

    override fun onPause() { inFront = false; updates.stop(); suspendVoiceEditor(); super.onPause() }

    override fun onDestroy() { closeOverlay?.invoke(); updates.dispose(); super.onDestroy() }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() { closeOverlay?.invoke() ?: super.onBackPressed() }

    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); setIntent(intent); openNotification(intent) }

    /**
     * Lays the screens, and the dialogs opened from them, out right to left when the language's
     * primary subtag is ar, he or ur, as AppUpdates lays out its panel; left to right otherwise.
     */
    internal fun applyLayoutDirection() {
        val rtl = AppI18n.current.id.substringBefore('-') in setOf("ar", "he", "ur")
        val configuration = Configuration(resources.configuration)
        configuration.screenLayout = configuration.screenLayout and Configuration.SCREENLAYOUT_LAYOUTDIR_MASK.inv() or
            if (rtl) Configuration.SCREENLAYOUT_LAYOUTDIR_RTL else Configuration.SCREENLAYOUT_LAYOUTDIR_LTR
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        window.decorView.layoutDirection = configuration.layoutDirection
    }

    /** Opens the system picker for content of the MIME type; done gets the picked Uri, or null. */
    internal fun pickContent(type: String, done: (Uri?) -> Unit) =
        startForUri(Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE), done)

    /** Opens the system picker to create a document of the MIME type named name; done gets its Uri, or null. */
    internal fun createDocument(type: String, name: String, done: (Uri?) -> Unit) =
        startForUri(Intent(Intent.ACTION_CREATE_DOCUMENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_TITLE, name), done)

    /** The picked document's display name, or the last segment of its path where the provider gives none. */
    internal fun displayName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment.orEmpty()

    private fun startForUri(intent: Intent, done: (Uri?) -> Unit) {
        val code = PICK_CONTENT + nextPick++ % 100
        contentPicks[code] = done
        runCatching { startActivityForResult(intent, code) }.onFailure { contentPicks.remove(code); done(null) }
    }

    /** Picked or created content goes to its pickContent or createDocument caller; the installer's result to AppUpdates. */
    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INSTALLER_REQUEST) updates.installerResult(resultCode)
        contentPicks.remove(requestCode)?.invoke(data?.data?.takeIf { resultCode == RESULT_OK })
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** The four tabs, each switching the content above the tab bar. */
    internal fun showShell() {
        tabs.clear()
        content = FrameLayout(this)
        val bar = FilmTabBarLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Theme.surface)
        }
        listOf(
            TabSpec(getString(R.string.tab_movies), IconKind.MOVIES),
            TabSpec(getString(R.string.tab_resources), IconKind.RESOURCES),
            TabSpec(getString(R.string.tab_recharge), IconKind.RECHARGE),
            TabSpec(getString(R.string.tab_profile), IconKind.PROFILE),
        ).forEachIndexed { index, spec ->
            val tab = TabItemView(this, spec)
            tab.setOnClickListener { selectTab(index) }
            tabs += tab
            bar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Theme.background)
                addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
                addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            },
        )
        selectTab(0)
    }

    internal fun selectTab(index: Int) {
        selectedTab = index
        tabs.forEachIndexed { i, tab -> tab.setSelectedState(i == index) }
        content.removeAllViews()
        val header = FrameLayout(this).apply {
            setPadding(dp(20), dp(18), dp(20), dp(12))
            addView(
                TextView(this@MainActivity).apply {
                    text = AppI18n.t(this@MainActivity, tabTitle(index))
                    textSize = 22f
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    setTextColor(Theme.text)
                },
            )
        }
        val scroll = FilmSmoothScrollView(this)
        val page = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), 0, dp(20), dp(24))
        }
        scroll.addView(page)
        when (index) {
            0 -> showMoviesTab(page)
            1 -> showResourcesTab(page)
            2 -> showRechargeTab(page)
            3 -> showProfileTab(page)
        }
        content.addView(
            MainActivityFixedNativeScrollHost(this, scroll, header).apply {
                addView(scroll, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                addView(header, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            },
        )
    }

    private fun tabTitle(index: Int): String =
        getString(listOf(R.string.tab_movies, R.string.tab_resources, R.string.tab_recharge, R.string.tab_profile)[index])

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The notification permission DradaDexSystemNotifications.request asks for: the Profile tab shows its new state.
        if (requestCode == 9250 && selectedTab == 3) selectTab(3)
        if (requestCode == MICROPHONE_REQUEST) microphoneAnswered(grantResults)
    }

    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Resolves a URL the backend returns: absolute URLs stay, paths are joined to the backend
     * origin, and a path that already names the origin's own base path is joined to its host.
     */
    fun backendAbsoluteUrl(url: String): String {
        val value = url.trim()
        if (value.isBlank() || Uri.parse(value).scheme != null) return value
        val origin = Uri.parse(backendOrigin)
        val basePath = origin.path.orEmpty().trimEnd('/')
        val path = "/" + value.trimStart('/')
        val root = "${origin.scheme}://${origin.encodedAuthority}"
        return if (basePath.isNotEmpty() && (path == basePath || path.startsWith("$basePath/"))) root + path
        else root + basePath + path
    }

    /** Whether the resource matches the library's search text: a blank one, or in its name, type, description, prompt or tags. */
    fun resourceFilterIncludesAndroid(resource: LibraryResource, filter: String): Boolean {
        val query = filter.trim()
        val title = resourceTypeTitle(resource.type)
        return query.isEmpty() || (listOf(resource.name, resource.description, resource.prompt, title, AppI18n.t(this, title)) + resource.tags)
            .any { it.contains(query, ignoreCase = true) }
    }

    fun presentNotificationBanner(scope: String, kind: String, title: String, body: String) {
        if (inFront) DradaDexForegroundBanner.show(this, scope, kind, title, body)
    }

    /** One resource of the account's library, as resource.list gives it. */
    class LibraryResource(
        val id: String = "",
        val type: String = "role",
        val name: String = "",
        val description: String = "",
        val prompt: String = "",
        val style: String = "",
        val tags: List<String> = emptyList(),
        val imageUrl: String = "",
        /** The files attached to the prompt: {id, label, kind, fileName, mimeType, url}. */
        val references: List<JSONObject> = emptyList(),
        /** Whether AI generation is sent the attached files. */
        val useReferences: Boolean = true,
        val updatedAt: String = "",
        val createdAt: String = "",
        /** A role's voice: {url, fileName, authorized, segmentRanges[{index, start, duration, name, text}]}; empty without one. */
        val voice: JSONObject = JSONObject(),
        /** Further settings, such as a role's speechLanguage, speechDialect and chineseSpeechDialect. */
        val metadata: JSONObject = JSONObject(),
    ) {
        constructor(json: JSONObject) : this(
            json.optString("id"), json.optString("type").ifBlank { "role" }, json.optString("name"), json.optString("description"),
            json.optString("prompt"), json.optString("style"), json.optJSONArray("tags")?.let { List(it.length(), it::optString) }.orEmpty(),
            json.optString("imageUrl"), json.optJSONArray("references")?.let { List(it.length(), it::optJSONObject) }.orEmpty(),
            json.optBoolean("useReferences", true), json.optString("updatedAt"), json.optString("createdAt"),
            json.optJSONObject("voice") ?: JSONObject(), json.optJSONObject("metadata") ?: JSONObject(),
        )
    }

    class ResourceReferenceDraft(
        val fileName: String,
        val mimeType: String,
        val byteCount: Int,
        val kind: String,
        val dataBase64: String,
    )

    /** An image proposed for a resource (an AI result), with the fields it was made from. */
    class ResourcePreviewDraft(
        val imageUrl: String,
        val type: String = "",
        val name: String = "",
        val description: String = "",
        val prompt: String = "",
    )

    /** A library resource offered for import into a project, with the page cell of the sheet that lists it. */
    class ResourceCandidate(val resource: LibraryResource, val page: kotlin.jvm.internal.Ref.IntRef)

    /** What an import turns into episodes: a novel the AI converts, or a script taken as it is. */
    enum class NovelConvertMode(val title: Int, val action: String, val format: String, val hint: String, val done: String) {
        NOVEL(R.string.import_novel, "script.importNovel", "novel", "粘贴小说正文", "已转为 %1 集剧本"),
        SCRIPT(R.string.import_script, "script.importScript", "script", "粘贴剧本正文", "已导入 %1 集"),
    }

    /** One job's state from the backend's job.status answer. */
    class JobUpdate(val job: JSONObject) {
        val id: String get() = job.optString("id")
        val status: String get() = job.optString("status")
        val error: String get() = job.optString("error")
    }

    class AccessKeyRefreshResult(val accessKey: String, val refreshKey: String)

    /** The rows of the profile orders screen, one per order in the list it is given. */
    class ProfileOrdersScreenAdapter(private val activity: MainActivity, private val orders: List<JSONObject>) : BaseAdapter() {
        override fun getCount() = orders.size

        override fun getItem(position: Int) = orders[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = LinearLayout(activity).apply {
            val order = orders[position]
            orientation = LinearLayout.VERTICAL
            setPadding(0, activity.dp(10), 0, activity.dp(10))
            addView(SupportUi.label(activity, order.optString("title"), 15f, Theme.text))
            addView(SupportUi.label(activity, orderLine(activity, order), 12f, if (order.optString("status") == "paid") Theme.gold else Theme.text2))
            addView(SupportUi.label(activity, order.optString("id"), 11f, Theme.text3))
        }
    }

    /** The script editor's AI tools: their action, title, whether they read the scene at the cursor and replace what they read. */
    enum class ScriptResourceToolTab(val action: String, val title: String, val scene: Boolean, val replaces: Boolean) {
        CHAT("script.aiChat", "AI 对话", false, false), OUTLINE("script.aiOutline", "生成大纲", false, false),
        POLISH("script.aiPolish", "润色选中文字", true, true), POLISH_SCENE("script.polishScene", "润色本场", true, true),
        POLISH_FULL("script.polishFull", "润色全文", false, true), DIALOGUE("dialogue.aiSuggest", "对白建议", true, false),
        ACTION("action.aiSuggest", "动作建议", true, false),
    }

    /** The loading dialog shown while script.detectFormat reads an import; status shows its progress. */
    class FormatCheckingDialog(activity: MainActivity) : DradaDexDialog(activity) {
        val status = SupportUi.label(activity, "正在识别格式…", 14f, Theme.text2)

        init {
            setCancelable(false)
            setContentView(
                LinearLayout(activity).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(activity.dp(20), activity.dp(18), activity.dp(20), activity.dp(18))
                    background = SupportUi.shape(activity, Theme.surface, 16)
                    addView(ProgressBar(activity), LinearLayout.LayoutParams(activity.dp(28), activity.dp(28)).apply { marginEnd = activity.dp(14) })
                    addView(status)
                },
            )
        }
    }

    /** The page scroller of a tab: its content sits below the tab's fixed header. */
    class FilmSmoothScrollView(context: Context) : ScrollView(context) {
        init {
            isFillViewport = true
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    companion object {
        const val SETTINGS = "dradadex_settings"
        const val BACKEND_ORIGIN = "backend_origin"
        const val THEME_MODE = "theme_mode"
        const val DEFAULT_BACKEND_ORIGIN = "https://api.example/dradadex-admin"
        private const val PICK_CONTENT = 7300
        internal const val MICROPHONE_REQUEST = 9251
    }
}
