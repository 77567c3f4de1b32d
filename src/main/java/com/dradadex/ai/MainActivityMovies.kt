/*
 * Converts backend project JSON to and from MovieProject, lists the loaded projects as poster
 * cards filtered by status and name, and runs the dialog that creates a project or finishes a
 * draft. The list reads project.list once into the activity's projects, and each filter tap or
 * search edit renders again from that list. The form keeps every choice in Ref cells created in
 * showProjectForm and hands the same cells to every action object and StylePicker, so a change
 * made in one place is seen by all the others. Two flags gate late work: aiRunning stops style and
 * cover changes while a cover job runs, and dismissed stops any upload or job result after the
 * dialog closes. saveProject then sends project.update or project.create, depending on whether the
 * project's id is already among the loaded projects.
 */
package com.dradadex.ai

import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import java.net.URL
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/*
 * The Movies tab: the account's projects (project.list) as poster cards with search and status
 * filters, and the form that creates a project or goes on with a draft (project.create,
 * project.update): name, type, style category and style, and a cover from the style's bundled
 * poster, an uploaded image (sent as a data: URL the backend turns into a file) or an AI cover
 * job (cover.aiGenerate). Projects are read from and written to JSON here for every screen.
 */

private const val COVER_ACTION = "cover.aiGenerate"

/** A project as the backend's project actions carry it. */
internal fun MovieProject.toJson(): JSONObject = JSONObject()
    .put("id", id).put("name", name).put("type", type)
    .put("style", style.title).put("styleCategory", style.category.title).put("styleSubtitle", style.subtitle).put("stylePrompt", style.visualPrompt)
    .put("coverSource", coverSource.name.lowercase()).put("coverUrl", coverUrl).put("coverPrompt", coverPrompt)
    .put("status", status.name.lowercase())
    .put("videoResolution", videoResolution.api).put("videoAspectRatio", videoAspectRatio.title)
    .put("videoSubtitleMode", videoSubtitleMode.api).put("videoSubtitleFont", videoSubtitleFont)

/** Reads a project the backend sent; missing or unknown values take MovieProject's defaults. */
internal fun movieProject(json: JSONObject): MovieProject {
    // Matches the enum name to the string at key, ignoring case, so the lowercase names written by
    // toJson read back: "completed" becomes COMPLETED. A missing key gives optString's empty
    // string, which matches no name, so the caller's default applies.
    fun <T : Enum<T>> named(values: List<T>, key: String) = values.firstOrNull { it.name.equals(json.optString(key), ignoreCase = true) }
    // The aspect ratio is tried by title first, because toJson writes it by title. It then falls
    // back to the enum name, then to LANDSCAPE.
    return MovieProject(
        id = json.optString("id"),
        name = json.optString("name"),
        type = json.optString("type").ifBlank { MovieTaxonomy.types.first() },
        style = style(json),
        coverSource = named(CoverSource.entries, "coverSource") ?: CoverSource.BUNDLED,
        status = named(ProjectStatus.entries, "status") ?: ProjectStatus.IN_PROGRESS,
        coverUrl = json.optString("coverUrl"),
        videoResolution = VideoResolution.fromApi(json.optString("videoResolution")),
        videoAspectRatio = VideoAspectRatio.entries.firstOrNull { it.title == json.optString("videoAspectRatio") }
            ?: named(VideoAspectRatio.entries, "videoAspectRatio") ?: VideoAspectRatio.LANDSCAPE,
        videoSubtitleMode = VideoSubtitleMode.fromApi(json.optString("videoSubtitleMode")),
        coverPrompt = json.optString("coverPrompt"),
        videoSubtitleFont = json.optString("videoSubtitleFont").ifBlank { "standard" },
    )
}

/** A built-in style by its exact title, else a custom one (it has a prompt) on its category's first style's images, else styleFor's. */
private fun style(json: JSONObject): FilmStyle {
    val (title, prompt) = json.optString("style") to json.optString("stylePrompt")
    // known can be null. It need not carry the same title, so the exact-title check below decides
    // whether it is really the stored style.
    val known = MovieTaxonomy.styleFor(title, json.optString("styleCategory"))
    // A custom style needs both a title and a prompt. Without either of them, or on an exact
    // built-in match, the style is the built-in one, or the first drama style when there is none.
    if (known?.title == title || title.isBlank() || prompt.isBlank()) return known ?: MovieTaxonomy.dramaStyles.first()
    // Example: styleCategory holds a title no entry has, and known is null, so the custom style
    // falls back to DRAMA.
    val category = StyleCategory.entries.firstOrNull { it.title == json.optString("styleCategory") } ?: known?.category ?: StyleCategory.DRAMA
    val base = MovieTaxonomy.stylesFor(category).first()
    // Custom styles carry no images of their own, so they borrow the card and poster files of
    // their category's first built-in style.
    return FilmStyle(category, title, json.optString("styleSubtitle"), base.cardFile, base.posterFile, prompt)
}

/** The Movies tab: the account's projects, searched by name and filtered by status. */
internal fun MainActivity.showMoviesTab(page: LinearLayout) {
    val search = input(getString(R.string.search_movies), "")
    val create = text(str(R.string.create_movie_project), 14f, Theme.onAction).apply {
        background = SupportUi.shape(this@showMoviesTab, Theme.actionFill, 18)
        setPadding(dp(14), dp(9), dp(14), dp(9))
        setOnClickListener { showProjectForm(null) }
    }
    // The filter's position is its index: 0 is all, 1 is in progress, 2 is completed.
    val filters = listOf(R.string.filter_all, R.string.filter_in_progress, R.string.filter_completed)
        .map { text(str(it), 14f, Theme.text2).apply { setPadding(0, dp(10), dp(18), dp(10)) } }
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // A local shared by render and the filter click handlers. It is not kept between visits to the
    // tab.
    var filter = 0
    fun render() {
        filters.forEachIndexed { index, view -> view.setTextColor(if (index == filter) Theme.gold else Theme.text2) }
        // An empty query keeps every project, since every string contains the empty string.
        val query = search.text.toString().trim()
        // With filter 1 the condition keeps every project that is not COMPLETED, drafts included.
        // With filter 2 it keeps only COMPLETED ones. So a DRAFT shows under 0 and 1 but not under
        // 2.
        val shown = projects.filter { project ->
            (filter == 0 || (filter == 2) == (project.status == ProjectStatus.COMPLETED)) &&
                "${project.name} ${project.localizedStyleLine}".contains(query, ignoreCase = true)
        }
        // The whole grid is rebuilt on every render, not patched.
        list.removeAllViews()
        list.addView(
            if (shown.isNotEmpty()) MoviePosterGridView(this, shown.map { posterCard(it) })
            else text(AppI18n.t(this, "暂无影片"), 14f, Theme.text3).apply { gravity = Gravity.CENTER; setPadding(0, dp(48), 0, dp(48)) },
        )
    }
    // Each filter tap and each search edit renders again from the already-loaded projects. Neither
    // one calls the backend.
    filters.forEachIndexed { index, view -> view.setOnClickListener { filter = index; render() } }
    search.addTextChangedListener(MainActivityAuthEditTextWatcher { render() })
    page.addView(row(search, create))
    page.addView(row(*filters.toTypedArray()))
    // The loading view stays until project.list answers. render then replaces it, or the failure
    // handler does.
    list.addView(MoviePosterLoadingView(this, AppI18n.t(this, "加载中…")))
    page.addView(list, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(8) })
    // The result is stored on the activity's projects. saveProject uses the same list to choose
    // between update and create.
    sendAction("project.list", onFailure = { message -> list.removeAllViews(); list.addView(text(message, 14f, Theme.red)) }) { result ->
        val items = result.optJSONArray("projects") ?: JSONArray()
        // A missing array gives an empty list, and entries that are not objects are skipped. An
        // empty result renders the empty-list text.
        projects = (0 until items.length()).mapNotNull { items.optJSONObject(it)?.let(::movieProject) }
        render()
    }
}

/** One poster card: the cover, or the branded placeholder, under the project's lines. A draft opens its form, any other project its page. */
private fun MainActivity.posterCard(project: MovieProject): View = FrameLayout(this).apply {
    background = SupportUi.shape(this@posterCard, Theme.surface2, MoviePosterLayout.cornerRadius.toInt())
    // Clips the cover and its overlay to the card's rounded background.
    clipToOutline = true
    // A BUNDLED cover always shows the style's poster, whatever URL is stored. Other sources load
    // their URL, or show the placeholder when the URL is blank.
    val cover = when {
        project.coverSource == CoverSource.BUNDLED -> coverImage().also { poster(it, project.style) }
        project.coverUrl.isNotBlank() -> coverImage().also { loadImage(it, project.coverUrl) }
        else -> BrandedCoverPlaceholderView(this@posterCard)
    }
    addView(cover, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    // Views stack in the order they are added: cover, then the gradient, then the text lines, then
    // the menu button on top.
    addView(GradientOverlayView(this@posterCard), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    val lines = LinearLayout(this@posterCard).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(12), 0, dp(12), dp(12))
        addView(text(project.name, 16f, Color.WHITE).apply { typeface = Typeface.DEFAULT_BOLD; maxLines = 2 })
        addView(text(project.localizedStyleLine, 12f, 0xDDFFFFFF.toInt()).apply { setPadding(0, dp(4), 0, 0) })
        addView(text(project.posterProgressLine, 11f, 0xB3FFFFFF.toInt()).apply { setPadding(0, dp(4), 0, 0) })
    }
    addView(lines, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
    addView(projectMenuButton(project), FrameLayout.LayoutParams(dp(36), dp(36), Gravity.TOP or Gravity.END).apply { setMargins(dp(6), dp(6), dp(6), dp(6)) })
    // Drafts reopen the editable form; every other status opens the project page.
    setOnClickListener { if (project.status == ProjectStatus.DRAFT) showProjectForm(project) else showProjectPage(project) }
}

/** The create form, or a draft's: every choice lives in the cells the closures share. */
private fun MainActivity.showProjectForm(draft: MovieProject?) {
    // A new project starts with the first type, the first drama style and the bundled cover.
    val project = draft ?: MovieProject(name = "", type = MovieTaxonomy.types.first(), style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)
    val dialog = DradaDexDialog(this)
    val style = cell(project.style)
    val type = cell(project.type)
    val source = cell(project.coverSource)
    // Each of the AI and upload cells is seeded only when it matches the project's source, so the
    // other one starts empty.
    val aiCover = cell(if (project.coverSource == CoverSource.AI) project.coverUrl else "")
    val upload = cell(if (project.coverSource == CoverSource.UPLOADED) project.coverUrl else "")
    // Filled once the button exists below. The cell lets setCoverAiState disable it.
    val generate = cell<TextView?>(null)
    val coverPrompt = cell(project.coverPrompt)
    val submission = cell<AiSubmissionRegistry.Submission?>(null)
    // aiRunning is true while a cover job runs. dismissed becomes true when the dialog closes.
    // promptDefaulted marks a prompt that startAiCover wrote rather than the user.
    val aiRunning = Ref.BooleanRef()
    val dismissed = Ref.BooleanRef()
    val promptDefaulted = Ref.BooleanRef()
    val name = input("影片名称", project.name)
    val prompt = input("描述封面画面", project.coverPrompt).apply { isSingleLine = false; minLines = 2 }
    // Editing the prompt marks it as the user's own, so the next generate keeps it instead of
    // rebuilding it.
    prompt.addTextChangedListener(MainActivityAuthEditTextWatcher { promptDefaulted.element = false })
    val tabs = LinearLayout(this)
    val cards = LinearLayout(this)
    val preview = coverImage()
    val overlayTitle = text("", 14f, Color.WHITE).apply { gravity = Gravity.CENTER }
    val overlayDetail = text("", 11f, 0xCCFFFFFF.toInt()).apply { gravity = Gravity.CENTER }
    // Hidden until setCoverAiState shows it over the preview while a job runs.
    val overlay = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(dp(8), 0, dp(8), 0)
        setBackgroundColor(0x99000000.toInt())
        visibility = View.GONE
        addView(ProgressBar(this@showProjectForm), LinearLayout.LayoutParams(dp(28), dp(28)))
        addView(overlayTitle)
        addView(overlayDetail)
    }
    // The insertion order fixes the chip row's order: bundled, upload, AI.
    val chips = linkedMapOf(CoverSource.BUNDLED to "风格海报", CoverSource.UPLOADED to "上传封面", CoverSource.AI to getString(R.string.ai_cover))
        .mapValues { (_, title) -> chip(AppI18n.t(this, title)) }
    val generateButton = chip(AppI18n.t(this, "生成封面"))
    generate.element = generateButton
    val aiPanel = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        // The prompt panel starts open only for a project whose cover is already AI.
        visibility = if (project.coverSource == CoverSource.AI) View.VISIBLE else View.GONE
        addView(prompt)
        addView(generateButton)
    }
    generateButton.setOnClickListener {
        MainActivityStartAiCoverAction(
            aiRunning, this, generate, dismissed, name, prompt, style, source, promptDefaulted, overlay, chips, aiCover,
            overlayTitle, overlayDetail, aiPanel, coverPrompt, submission, preview,
        ).invoke()
    }
    // The bundled and upload chips do nothing while a cover job runs.
    chips.getValue(CoverSource.BUNDLED).setOnClickListener {
        if (aiRunning.element) return@setOnClickListener
        source.element = CoverSource.BUNDLED
        aiPanel.visibility = View.GONE
        // The URL is empty because showCover ignores it for BUNDLED and shows the style's poster.
        showCover(preview, chips, CoverSource.BUNDLED, style.element, "")
    }
    // The source is not changed here; only an image that is read successfully switches it to
    // UPLOADED.
    chips.getValue(CoverSource.UPLOADED).setOnClickListener {
        if (aiRunning.element) return@setOnClickListener
        val picked = MainActivityUploadedCoverCallback(dismissed, source, upload, project, preview, this, name, chips)
        // A cancelled pick gives a null uri and leaves everything as it was.
        pickContent("image/*") { uri -> if (uri != null) picked.invoke(uri) }
    }
    // Switches to AI at once and shows the last generated cover, or an empty preview if there is
    // none. saveProject refuses an AI cover that has no URL.
    chips.getValue(CoverSource.AI).setOnClickListener {
        source.element = CoverSource.AI
        aiPanel.visibility = View.VISIBLE
        showCover(preview, chips, CoverSource.AI, style.element, aiCover.element)
    }
    val typePicker = DradaDexSpinner(this).apply {
        adapter = ArrayAdapter(this@showProjectForm, android.R.layout.simple_spinner_dropdown_item, MovieTaxonomy.types.map { AppI18n.t(this@showProjectForm, it) })
        // A type not in the list gives indexOf -1, so the picker shows the first entry.
        setSelection(MovieTaxonomy.types.indexOf(project.type).coerceAtLeast(0))
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The adapter lists translated labels in the order of MovieTaxonomy.types, so
                // position indexes that list directly.
                type.element = MovieTaxonomy.types[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
    val error = text("", 13f, Theme.red).apply { visibility = View.GONE }
    // Builds both bottom buttons. They differ only in colours and in the saveAsDraft flag they
    // pass on.
    fun action(title: String, saveAsDraft: Boolean) = button(title, if (saveAsDraft) Theme.surface2 else Theme.actionFill, if (saveAsDraft) Theme.text else Theme.onAction).apply {
        setOnClickListener {
            // Only the URL cell of the chosen source is saved. BUNDLED saves an empty URL, and
            // only an AI cover keeps its prompt. The name is taken from the field later, in
            // saveProject.
            val chosen = project.copy(
                type = type.element,
                style = style.element,
                coverSource = source.element,
                coverUrl = when (source.element) { CoverSource.UPLOADED -> upload.element; CoverSource.AI -> aiCover.element; else -> "" },
                coverPrompt = if (source.element == CoverSource.AI) coverPrompt.element else "",
            )
            MainActivitySaveProjectAction(name, this@showProjectForm, error, saveAsDraft, chosen, prompt, dialog).invoke()
        }
    }
    val content = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(20), dp(20), dp(20))
        background = SupportUi.shape(this@showProjectForm, Theme.surface, 16)
        addView(text(str(R.string.create_movie_project), 18f, Theme.text).apply { typeface = Typeface.DEFAULT_BOLD })
        addView(caption("影片名称"))
        addView(name)
        addView(caption("类型"))
        addView(typePicker)
        addView(caption("风格"))
        addView(tabs)
        addView(HorizontalScrollView(this@showProjectForm).apply { addView(cards) })
        addView(caption("封面"))
        // The overlay fills the same 120 by 180 dp frame as the preview, so it covers the cover
        // while a job runs.
        addView(
            FrameLayout(this@showProjectForm).apply {
                addView(preview, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                addView(overlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            },
            LinearLayout.LayoutParams(dp(120), dp(180)),
        )
        addView(
            LinearLayout(this@showProjectForm).apply {
                setPadding(0, dp(8), 0, dp(8))
                chips.values.forEach { addView(it, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = dp(8) }) }
            },
        )
        addView(aiPanel)
        addView(error)
        addView(
            LinearLayout(this@showProjectForm).apply {
                setPadding(0, dp(16), 0, 0)
                addView(action(str(R.string.save_draft), true), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginEnd = dp(12) })
                addView(action(str(R.string.create_confirm), false), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            },
        )
    }
    // Builds the first tabs, cards and preview. The new category cell created here is the one
    // every later tab and card receives.
    MainActivityChooseStyleCategoryAction(
        cell(project.style.category), project.style.category, style, source, aiRunning, aiCover, dismissed, tabs, cards, this,
        project, chips, preview, type, upload, generate, coverPrompt, submission,
    ).invoke()
    dialog.setContentView(ScrollView(this).apply { addView(content) })
    // Dismissing marks the form as closed, so a pending upload or cover result is dropped. It also
    // finishes any cover submission still held.
    dialog.setOnDismissListener {
        dismissed.element = true
        submission.element?.let(aiSubmissions::finish)
    }
    dialog.show()
}

/**
 * The style picker's state, as chooseStyleCategory and chooseStyle receive it: the chosen category, style,
 * type and cover (source, AI cover, upload), the AI cover's button, prompt and submission.
 */
private class StylePicker(
    val category: Ref.ObjectRef<*>, val style: Ref.ObjectRef<*>, val source: Ref.ObjectRef<*>, val aiCover: Ref.ObjectRef<*>,
    val type: Ref.ObjectRef<*>, val upload: Ref.ObjectRef<*>, val generate: Ref.ObjectRef<*>, val coverPrompt: Ref.ObjectRef<*>,
    val submission: Ref.ObjectRef<*>, val aiRunning: Ref.BooleanRef, val dismissed: Ref.BooleanRef, val tabs: LinearLayout,
    val cards: LinearLayout, val activity: MainActivity, val project: MovieProject, val chips: Map<*, *>, val preview: ImageView,
) {
    /** While its AI cover is being made, or once the form is closed, the style stays as it is. */
    val frozen: Boolean get() = aiRunning.element || dismissed.element

    /** The category tabs and the category's style cards, the chosen ones marked, and the cover as chosen. */
    fun render() {
        // The cells are untyped, so values are cast on each read. A cell holding another type
        // would throw here.
        val chosen = style.element as FilmStyle
        tabs.removeAllViews()
        // Tabs are rebuilt on each render, and each one gets a fresh action object over the same
        // shared cells.
        StyleCategory.entries.forEach { value ->
            val tab = activity.chip(AppI18n.t(activity, value.title), value == category.element)
            tab.setOnClickListener {
                MainActivityChooseStyleCategoryAction(
                    category, value, style, source, aiRunning, aiCover, dismissed, tabs, cards, activity, project, chips, preview,
                    type, upload, generate, coverPrompt, submission,
                ).invoke()
            }
            tabs.addView(tab, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = activity.dp(8) })
        }
        cards.removeAllViews()
        val shown = category.element as StyleCategory
        fun add(card: View, onTap: () -> Unit) =
            cards.addView(card.apply { setOnClickListener { onTap() } }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = activity.dp(8) })
        // Tapping a built-in card chooses it through the same path as chooseStyle, so the frozen
        // check applies.
        MovieTaxonomy.stylesFor(shown).forEach { value -> add(activity.styleCard(value, value == chosen)) { choose(value) } }
        // A custom style gets its own marked card only while its category's tab is shown. Tapping
        // it edits that style instead of choosing it again.
        val custom = chosen.takeIf { it.category == shown && it !in MovieTaxonomy.stylesFor(shown) }
        if (custom != null) add(activity.styleCard(custom, true)) { editCustom(shown, custom) }
        // The trailing card with no style opens an empty custom style form for the shown category.
        add(activity.styleCard(null, false)) { editCustom(shown, null) }
        val cover = source.element as CoverSource
        // For AI the AI cell's URL is shown; for any other source the upload cell's is. showCover
        // ignores the URL for BUNDLED, so a bundled cover still shows the poster.
        activity.showCover(preview, chips, cover, chosen, (if (cover == CoverSource.AI) aiCover.element else upload.element) as String)
    }

    private fun choose(value: FilmStyle) = MainActivityChooseStyleAction(
        style, value, category, aiRunning, source, dismissed, tabs, cards, activity, aiCover, chips, preview,
        type, upload, generate, coverPrompt, submission, project,
    ).invoke()

    /** The custom style form on the shown category: a new style, or the chosen custom one to edit; saved, it is chosen. */
    private fun editCustom(shown: StyleCategory, edited: FilmStyle?) {
        // Opens no form while a job runs or after the dialog closed.
        if (frozen) return
        val dialog = DradaDexDialog(activity)
        val title = activity.input("风格名称", edited?.title.orEmpty())
        val subtitle = activity.input("风格关键词", edited?.subtitle.orEmpty())
        val prompt = activity.input("画面描述", edited?.visualPrompt.orEmpty(), 3)
        // Takes six arguments to match the Function6 that saveCustomStyle casts and calls, and
        // turns them into a FilmStyle that is then chosen.
        val chosen = { value: StyleCategory, name: String, keywords: String, card: String, poster: String, look: String ->
            choose(FilmStyle(value, name, keywords, card, poster, look))
        }
        val save = activity.button("保存").apply {
            setOnClickListener { MainActivitySaveCustomStyleAction(title, subtitle, shown.title, style, category, chosen, activity, prompt, dialog).invoke() }
        }
        dialog.setContentView(activity.panel(activity.heading(activity.t("自定义风格")), title, subtitle, prompt, save))
        dialog.show()
    }
}

/** A style category is chosen: its styles show, keeping the chosen style if it is of that category. */
internal fun MainActivity.Companion.chooseStyleCategory(
    chosenCategory: Ref.ObjectRef<*>,
    category: StyleCategory,
    chosenStyle: Ref.ObjectRef<*>,
    coverSource: Ref.ObjectRef<*>,
    aiRunning: Ref.BooleanRef,
    aiCover: Ref.ObjectRef<*>,
    dismissed: Ref.BooleanRef,
    categoryTabs: LinearLayout,
    styleCards: LinearLayout,
    activity: MainActivity,
    project: MovieProject,
    coverChips: Map<*, *>,
    coverPreview: ImageView,
    chosenType: Ref.ObjectRef<*>,
    uploadedCover: Ref.ObjectRef<*>,
    generateButton: Ref.ObjectRef<*>,
    coverPrompt: Ref.ObjectRef<*>,
    coverSubmission: Ref.ObjectRef<*>,
) {
    val picker = StylePicker(
        chosenCategory, chosenStyle, coverSource, aiCover, chosenType, uploadedCover, generateButton, coverPrompt, coverSubmission, aiRunning, dismissed,
        categoryTabs, styleCards, activity, project, coverChips, coverPreview,
    )
    // Changes nothing, not even the tabs, while frozen.
    if (picker.frozen) return
    chosenCategory.set(category)
    // The chosen style is kept when it already belongs to the category. Otherwise the project's
    // original style is restored if it is of that category, custom ones included, else the
    // category's first style. Example: a draft with a custom drama style moves to another tab and
    // back, and the custom style returns.
    if ((chosenStyle.element as FilmStyle).category != category) {
        chosenStyle.set(if (project.style.category == category) project.style else MovieTaxonomy.stylesFor(category).first())
    }
    picker.render()
}

/** A style is chosen: it is marked, and its poster becomes the cover while the cover is the style's. */
internal fun MainActivity.Companion.chooseStyle(
    chosenStyle: Ref.ObjectRef<*>,
    style: FilmStyle,
    chosenCategory: Ref.ObjectRef<*>,
    aiRunning: Ref.BooleanRef,
    coverSource: Ref.ObjectRef<*>,
    dismissed: Ref.BooleanRef,
    categoryTabs: LinearLayout,
    styleCards: LinearLayout,
    activity: MainActivity,
    aiCover: Ref.ObjectRef<*>,
    coverChips: Map<*, *>,
    coverPreview: ImageView,
    chosenType: Ref.ObjectRef<*>,
    uploadedCover: Ref.ObjectRef<*>,
    generateButton: Ref.ObjectRef<*>,
    coverPrompt: Ref.ObjectRef<*>,
    coverSubmission: Ref.ObjectRef<*>,
    project: MovieProject,
) {
    val picker = StylePicker(
        chosenCategory, chosenStyle, coverSource, aiCover, chosenType, uploadedCover, generateButton, coverPrompt, coverSubmission, aiRunning, dismissed,
        categoryTabs, styleCards, activity, project, coverChips, coverPreview,
    )
    if (picker.frozen) return
    chosenStyle.set(style)
    // The category follows the style, so the tabs always mark the category of the chosen style.
    chosenCategory.set(style.category)
    picker.render()
}

/**
 * Saves the custom style form opened on the category titled categoryTitle (else the chosen one): a
 * named, described style not named as a built-in one goes to onSaved on the images of the chosen
 * style when it is of that category, else of the category's first style.
 */
internal fun MainActivity.Companion.saveCustomStyle(
    titleField: EditText,
    subtitleField: EditText,
    categoryTitle: String,
    chosenStyle: Ref.ObjectRef<*>,
    chosenCategory: Ref.ObjectRef<*>,
    onSaved: Function6<*, *, *, *, *, *, *>,
    activity: MainActivity,
    promptField: EditText,
    dialog: Dialog,
) {
    // Trims all three fields before they are checked or saved.
    val (title, subtitle, prompt) = listOf(titleField, subtitleField, promptField).map { it.text.toString().trim() }
    // Refusals are checked in order: empty name, empty prompt, then a name equal to a built-in
    // title, or to its translation ignoring case.
    val refusal = when {
        title.isEmpty() -> "请填写风格名称"
        prompt.isEmpty() -> "请描述风格画面"
        MovieTaxonomy.styles.any { it.title == title || AppI18n.t(activity, it.title).equals(title, ignoreCase = true) } -> "已有同名风格"
        else -> null
    }
    // A refusal shows a message and leaves the dialog open for correction.
    if (refusal != null) return activity.showMessage(AppI18n.t(activity, refusal))
    // An unknown category title falls back to the category cell's current value.
    val category = StyleCategory.entries.firstOrNull { it.title == categoryTitle } ?: chosenCategory.get()
    // Example: while a custom drama style is chosen, a new drama style reuses its images, which
    // are themselves borrowed from the first drama style.
    val base = chosenStyle.get<FilmStyle>().takeIf { it.category == category } ?: MovieTaxonomy.stylesFor(category).first()
    @Suppress("UNCHECKED_CAST")
    (onSaved as (Any?, Any?, Any?, Any?, Any?, Any?) -> Any?).invoke(category, title, subtitle, base.cardFile, base.posterFile, prompt)
    // Dismissed only after onSaved has chosen the new style.
    dialog.dismiss()
}

/** A picked image becomes the uploaded cover, kept as a data: URL until the project is saved. */
internal fun MainActivity.Companion.useUploadedCover(
    dismissed: Ref.BooleanRef,
    coverSource: Ref.ObjectRef<*>,
    uploadedCover: Ref.ObjectRef<*>,
    project: MovieProject,
    coverPreview: ImageView,
    activity: MainActivity,
    nameField: EditText,
    coverChips: Map<*, *>,
    uri: Uri,
) {
    // An image that arrives after the form closed is ignored.
    if (dismissed.element) return
    // An unknown type is assumed to be JPEG.
    val mimeType = activity.contentResolver.getType(uri) ?: "image/jpeg"
    // A null stream fails at the non-null assertion, and that failure, like any read error,
    // becomes null through runCatching.
    val bytes = runCatching { activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }.getOrNull()
    // On failure the source and cells stay unchanged.
    if (bytes == null || bytes.isEmpty() || !mimeType.startsWith("image/")) return activity.showMessage(AppI18n.t(activity, "图片读取失败"))
    // NO_WRAP keeps the encoded payload on one line, giving data:image/png;base64, followed by the
    // payload.
    val url = "data:$mimeType;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
    coverSource.set(CoverSource.UPLOADED)
    uploadedCover.set(url)
    // project.style is passed but is not used for an UPLOADED cover.
    activity.showCover(coverPreview, coverChips, CoverSource.UPLOADED, project.style, url)
}

/**
 * Starts the AI cover job: a blank prompt (or one the form filled in) is made from the name and
 * the style; the overlay follows the job, and its image becomes the cover.
 */
internal fun MainActivity.Companion.startAiCover(
    aiRunning: Ref.BooleanRef,
    activity: MainActivity,
    generateButton: Ref.ObjectRef<*>,
    dismissed: Ref.BooleanRef,
    nameField: EditText,
    promptField: EditText,
    chosenStyle: Ref.ObjectRef<*>,
    coverSource: Ref.ObjectRef<*>,
    promptDefaulted: Ref.BooleanRef,
    coverOverlay: LinearLayout,
    coverChips: Map<*, *>,
    aiCover: Ref.ObjectRef<*>,
    coverOverlayTitle: TextView,
    coverOverlayDetail: TextView,
    aiPanel: LinearLayout,
    coverPrompt: Ref.ObjectRef<*>,
    coverSubmission: Ref.ObjectRef<*>,
    coverPreview: ImageView,
) {
    // Prevents a second job while one runs, and any start after the form closed.
    if (aiRunning.element || dismissed.element) return
    // The availability of cover.aiGenerate depends on the activity's bootstrap data.
    if (!AiGenerationActions.available(COVER_ACTION, activity.bootstrap)) return activity.showMessage(AppI18n.t(activity, "AI 封面暂不可用"))
    val style = chosenStyle.element as FilmStyle
    aiPanel.visibility = View.VISIBLE
    var prompt = promptField.text.toString().trim()
    // A prompt the form wrote earlier is rebuilt, so a new name or style shows up in it. A prompt
    // the user typed is kept. Example: name Night Train, a style titled Noir with prompt rain
    // gives Night Train，Noir，rain; blank parts are dropped.
    if (prompt.isEmpty() || promptDefaulted.element) {
        prompt = listOf(nameField.text.toString().trim(), style.title, style.visualPrompt).filter(String::isNotBlank).joinToString("，")
        promptField.setText(prompt)
        // Set after setText, so a watcher run by setText cannot leave the flag cleared.
        promptDefaulted.element = true
    }
    val payload = JSONObject().put("prompt", prompt).put("style", style.title).put("styleCategory", style.category.title)
    @Suppress("UNCHECKED_CAST")
    val button = generateButton as Ref.ObjectRef<TextView?>
    val surface = CoverAiFeedbackSurface(aiRunning, button, coverOverlayTitle, activity, coverOverlayDetail, coverOverlay)
    // When begin gives no task, no request is sent.
    val task = activity.aiSubmissions.begin(AiGenerationActions.intentKey(COVER_ACTION, payload), surface) ?: return
    // Stored so that dismissing the dialog can finish it.
    coverSubmission.set(task)
    // A failure finishes the task with its message, and shows the message only while the form is
    // open. Each update records a job id the first time it is seen and posts a progress text. That
    // text falls back to a waiting line when there is no estimate.
    activity.sendAction(COVER_ACTION, payload, onFailure = { message ->
        activity.aiSubmissions.finish(task, message)
        if (!dismissed.element) activity.showMessage(message)
    }, onUpdate = { update ->
        if (update.id !in task.jobs) activity.aiSubmissions.accepted(task, listOf(update.id))
        val estimate = JobTimeEstimate.text(update.status, update.job) { AppI18n.t(activity, it) }
        activity.aiSubmissions.progress(update.id, "封面生成中\n" + estimate.ifBlank { "等待生成结果" })
    }) { result ->
        activity.aiSubmissions.finish(task)
        // The task is finished and the running state cleared even after dismissal; only applying
        // the image depends on the form.
        coverSubmission.set(null)
        setCoverAiState(aiRunning, button, coverOverlayTitle, activity, coverOverlayDetail, coverOverlay, running = false)
        // The image URL is read from the first job's result. When it is missing the result is
        // empty and the cover is left unchanged.
        val url = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result")?.optString("url").orEmpty()
        if (dismissed.element || url.isBlank()) return@sendAction
        aiCover.set(url)
        // Keeps the prompt that made this image, not later edits of the field, for saving with the
        // project.
        coverPrompt.set(prompt)
        coverSource.set(CoverSource.AI)
        activity.showCover(coverPreview, coverChips, CoverSource.AI, style, url)
    }
}

/**
 * Saves the form's project (a new one, or the draft it was opened with) as a draft or as in
 * progress, once it has a name and, for an AI cover, the generated image.
 */
internal fun MainActivity.Companion.saveProject(
    nameField: EditText,
    activity: MainActivity,
    errorLabel: TextView,
    saveAsDraft: Boolean,
    formProject: MovieProject,
    promptField: EditText,
    dialog: DradaDexDialog,
) {
    // A disabled name field marks a save in flight, so taps are ignored until a failure enables it
    // again.
    if (!nameField.isEnabled) return
    fun refuse(message: String) {
        errorLabel.text = message
        errorLabel.visibility = View.VISIBLE
    }
    val name = nameField.text.toString().trim()
    if (name.isEmpty()) return refuse(AppI18n.t(activity, "请输入影片名称"))
    // An AI cover without a generated URL cannot be saved, and focus moves to the prompt.
    if (formProject.coverSource == CoverSource.AI && formProject.coverUrl.isBlank()) {
        promptField.requestFocus()
        return refuse(AppI18n.t(activity, "请先生成 AI 封面"))
    }
    val project = formProject.copy(name = name, status = if (saveAsDraft) ProjectStatus.DRAFT else ProjectStatus.IN_PROGRESS)
    // Update is used when a loaded project has the same id; any other id is created.
    val action = if (activity.projects.any { it.id == formProject.id }) "project.update" else "project.create"
    nameField.isEnabled = false
    errorLabel.visibility = View.GONE
    // Success dismisses the dialog, which also runs its dismiss handler, and then switches to the
    // first tab.
    activity.sendAction(action, JSONObject().put("project", project.toJson()), onFailure = { message -> nameField.isEnabled = true; refuse(message) }) {
        dialog.dismiss()
        activity.showMessage(AppI18n.t(activity, if (saveAsDraft) "草稿已保存" else "影片已创建"))
        activity.selectTab(0)
    }
}

/** The AI cover's overlay and button follow the job: shown and disabled while it runs. */
internal fun MainActivity.Companion.setCoverAiState(
    coverAiRunning: Ref.BooleanRef,
    coverGenerateButton: Ref.ObjectRef<TextView?>,
    coverOverlayTitle: TextView,
    activity: MainActivity,
    coverOverlayDetail: TextView,
    coverOverlay: LinearLayout,
    running: Boolean,
    title: String = "",
    detail: String = "",
) {
    // The running flag is what StylePicker.frozen and the chip guards read.
    coverAiRunning.element = running
    // Skipped while the button cell is still empty. Otherwise the button is disabled and dimmed
    // only while running.
    coverGenerateButton.element?.let { it.isEnabled = !running; it.alpha = if (running) 0.5f else 1f }
    coverOverlayTitle.text = AppI18n.t(activity, title)
    coverOverlayDetail.text = AppI18n.t(activity, detail)
    coverOverlay.visibility = if (running) View.VISIBLE else View.GONE
}

/** Marks the chosen cover source and shows that cover: the style's poster, or the image at url. */
private fun MainActivity.showCover(preview: ImageView, chips: Map<*, *>, source: CoverSource, style: FilmStyle, url: String) {
    // The map's keys are CoverSource values, so exactly the chip of source is marked.
    chips.forEach { (key, chip) -> (chip as TextView).mark(key == source) }
    when {
        source == CoverSource.BUNDLED -> poster(preview, style)
        url.isNotBlank() -> loadImage(preview, url)
        else -> preview.apply { tag = null; setImageDrawable(null) }
    }
}

private fun MainActivity.poster(view: ImageView, style: FilmStyle) {
    // The tag is changed so an earlier loadImage whose tag no longer matches drops its bitmap
    // instead of covering the poster.
    view.tag = style.posterFile
    view.setImageResource(drawable(style.posterFile))
}

/**
 * The extension is removed to get the resource name: noir_poster.webp is looked up as noir_poster.
 */
private fun MainActivity.drawable(file: String) = resources.getIdentifier(file.substringBeforeLast('.'), "drawable", packageName)

/** Fetches an image the backend serves (or decodes a data: URL) on a worker thread into the view, unless it moved on. */
private fun MainActivity.loadImage(view: ImageView, url: String) {
    // Relative backend paths are made absolute; a data: URL is used as it is.
    val address = if (url.startsWith("data:")) url else backendAbsoluteUrl(url)
    // The same address that already has an image is not loaded again.
    if (view.tag == address && view.drawable != null) return
    // The tag records the requested address, so a slower earlier load cannot overwrite this one.
    view.tag = address
    view.setImageDrawable(null)
    thread {
        val bitmap = runCatching {
            // The base64 payload of a data: URL starts after its first comma.
            val bytes = if (address.startsWith("data:")) Base64.decode(address.substringAfter(','), Base64.DEFAULT) else URL(address).readBytes()
            // The first decode reads only the dimensions, to choose a sample size before any
            // pixels are decoded.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            // The smallest power of two that brings the longer side to at most 1024. Example: 3000
            // px gives 1500 at 2 and 750 at 4, so 4. Unreadable bounds are negative and give 1.
            val sample = generateSequence(1) { it * 2 }.first { maxOf(bounds.outWidth, bounds.outHeight) / it <= 1024 }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
        }.getOrNull()
        // The bitmap is applied on the UI thread, only if the view still wants this address; a
        // failed decode leaves the view empty.
        runOnUiThread { if (view.tag == address && bitmap != null) view.setImageBitmap(bitmap) }
    }
}

private fun MainActivity.coverImage() = ImageView(this).apply {
    // Crops to fill the frame. clipToOutline rounds the image to its background shape.
    scaleType = ImageView.ScaleType.CENTER_CROP
    background = SupportUi.shape(this@coverImage, Theme.surface2, 12)
    clipToOutline = true
}

/** A style's card, or (no style) the card that makes a custom style. */
private fun MainActivity.styleCard(style: FilmStyle?, selected: Boolean) = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    setPadding(dp(4), dp(4), dp(4), dp(6))
    // A selected card gets the soft gold fill and a gold border; others are transparent with a
    // line border.
    background = SupportUi.shape(this@styleCard, if (selected) Theme.goldSoft else Color.TRANSPARENT, 10, if (selected) Theme.gold else Theme.line)
    // The card with no style shows a plus sign in place of an image.
    val image = if (style == null) text("+", 32f, Theme.text3).apply { gravity = Gravity.CENTER }
    else ImageView(this@styleCard).apply { scaleType = ImageView.ScaleType.CENTER_CROP; setImageResource(drawable(style.cardFile)) }
    addView(image, LinearLayout.LayoutParams(dp(84), dp(112)))
    addView(text(AppI18n.t(this@styleCard, style?.title ?: "自定义风格"), 12f, if (selected) Theme.gold else Theme.text).apply { maxWidth = dp(84); setPadding(0, dp(4), 0, 0) })
    if (style != null) addView(text(AppI18n.t(this@styleCard, style.subtitle), 10f, Theme.text3).apply { maxWidth = dp(84) })
}

/**
 * Chips start unselected unless asked otherwise; mark sets their look.
 */
private fun MainActivity.chip(title: String, selected: Boolean = false) = text(title, 13f, Theme.text2).apply {
    setPadding(dp(12), dp(7), dp(12), dp(7))
    mark(selected)
}

private fun TextView.mark(selected: Boolean) {
    // Sets the view's selected state as well as its colours and background.
    isSelected = selected
    setTextColor(if (selected) Theme.gold else Theme.text2)
    background = SupportUi.shape(context, if (selected) Theme.goldSoft else Theme.surface2, 16, if (selected) Theme.goldBorder else Color.TRANSPARENT)
}
