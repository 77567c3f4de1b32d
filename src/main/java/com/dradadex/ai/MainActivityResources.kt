/*
 * Lists the account's library resources and runs the dialog that edits one, loading pictures for
 * both on a two-thread pool behind a shared 48-entry bitmap cache. openResourceEditor builds the
 * views and a set of Ref cells that hold the editor's state, then hands those cells to the action
 * and listener objects. Because of this, every Companion function here reads and writes the same
 * draft, task, saving, closed and loaded cells. Each time the dialog is shown, its load step
 * resets the cells first and then fills the form. loaded stays false while the fill runs, so
 * restored chips and field values do not count as edits. The closed, saving and deleting flags
 * make clicks and late network answers do nothing once the editor is gone or busy.
 */
package com.dradadex.ai

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.util.Base64
import android.util.LruCache
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/*
 * The Resources tab: the account's library resources (resource.list) by type, searched, and the
 * resource editor, a dialog to create, edit, AI-generate (resource.aiGenerate) and delete one. The
 * prompt's attached images, videos and files are uploaded (resource.uploadReference) and listed on
 * the resource (resource.syncReferences) when it is saved; an AI image is a draft until then, so
 * cancelling leaves the resource as it was.
 *
 * Editor closures: resourceDialogLoad runs when the dialog shows and fills
 * it through libraryResourceFormAction; resourceDialogClick takes the buttons; resourceDialogConfirm checks and
 * saves through libraryResourceDialogAction, whose answers
 * go to onLibraryResourceResponse; resourceDialogCancel closes without saving; confirmAiImage
 * starts an AI image, submitAiImage follows it and resourcePreviewDraftApply shows the result; resourceEditorTouch and
 * resourceEditorFocusChange handle the preview.
 */

/** Every type in the library's order; fx and vfx share the effect title. */
private val resourceTypes = listOf(
    "role", "scene", "prop", "costume", "ability", "effect", "organization", "creature",
    "reference", "shot", "video", "cover", "sound", "dialogue", "action", "transition",
)

/** The types a resource can be made as in the editor: the core ones. */
private val editorTypes = resourceTypes.filter(::isCoreResourceTypeAndroid)

/**
 * Only role, scene and prop have their own hint. The spinner listener falls back to PROMPT_HINT
 * for every other type.
 */
private val promptHints = mapOf(
    "role" to "外貌、年龄、服装与气质，可附上参考图",
    "scene" to "地点、时代、时间、光线与氛围",
    "prop" to "外形、材质、颜色与用途",
)
private const val PROMPT_HINT = "描述它的样子，用于生成图片"
/**
 * The action name handed to the AI image listener. It goes with the payload into the registry's
 * intent key and into sendAction.
 */
private const val GENERATE = "resource.aiGenerate"
private const val GENERATING = "正在生成图片…"
/**
 * Status text set by resourcePreviewDraftApply when a draft is shown. The draft is not saved until
 * the form is saved.
 */
private const val DRAFT_APPLIED = "新图片已生成，保存后生效；左右滑动预览可对比原图"
/**
 * Status text set when a swipe brings back the saved image while a draft is still held.
 */
private const val ORIGINAL_SHOWN = "已显示原图，左右滑动预览可换回新图片"
/**
 * Shown when an AI image is already pending for this editor or the registry refuses a repeated
 * intent. It is also the refusal reason at save.
 */
private const val BUSY = "图片正在生成，请稍候"
/**
 * Height in dp of the preview frame. It is also the fallback height used when the prompt loses
 * focus and no earlier height was recorded.
 */
private const val PREVIEW_DP = 200

/**
 * sizeOf is not overridden, so the limit of 48 counts bitmaps, not bytes. The cache is top-level,
 * so all activities share it.
 */
private val imageCache = LruCache<String, Bitmap>(48)
/**
 * Two threads shared by image downloads and attachment reads. A slow download can delay a file
 * read queued behind it.
 */
private val resourceWorker = Executors.newFixedThreadPool(2)
/**
 * Built on the first image load and then reused by every download.
 */
private val imageClient by lazy { OkHttpClient() }
/**
 * Weak keys, so a registry does not keep a finished activity alive. Each activity gets its own
 * registry on first use.
 */
private val submissions = WeakHashMap<MainActivity, AiSubmissionRegistry>()

/** The AI submissions of this activity's resource editors, so one intent is not sent twice. */
private val MainActivity.resourceSubmissions get() = submissions.getOrPut(this) { AiSubmissionRegistry() }

/** The Resources tab: the account's library resources. */
internal fun MainActivity.showResourcesTab(page: LinearLayout) {
    // Every change to this field re-runs render over the list already loaded, without a new
    // request.
    val search = input("搜索参照物", "")
    // The create button opens an empty resource; its blank id makes the editor treat it as new.
    val create = SupportUi.label(this, "新建", 14f, Theme.onAction).apply {
        background = SupportUi.shape(context, Theme.actionFill, 18)
        setPadding(dp(16), dp(8), dp(16), dp(8))
    }
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    page.addView(row(search, create).apply { setPadding(0, 0, 0, dp(8)) })
    page.addView(list)
    // The last list received from resource.list. render only filters and sorts this copy.
    var library = emptyList<MainActivity.LibraryResource>()
    // lateinit because the rows' done callbacks and the retry label call load before it is
    // assigned. It is assigned below, ahead of the first call at the end.
    lateinit var load: () -> Unit
    // Rebuilds the whole list from scratch, so it runs on each keystroke and after each load.
    fun render() {
        list.removeAllViews()
        val query = search.text.toString()
        // Keeps the resources that resourceFilterIncludesAndroid accepts for the query. The order
        // then comes from the two comparator classes, with the query given to the inner one.
        val shown = library.filter { resourceFilterIncludesAndroid(it, query) }
            .sortedWith(ResourceUpdatedThenComparator<Any>(ResourceFilterDescendingComparator<Any>(this, query)))
        // An empty library and an empty search result get different messages. The choice depends
        // on whether anything was loaded at all.
        if (shown.isEmpty()) {
            list.addView(SupportUi.label(this, if (library.isEmpty()) "还没有参照物，点“新建”添加角色、场景或道具" else "没有匹配的参照物", 14f, Theme.text3).apply { setPadding(0, dp(24), 0, 0) })
        }
        // Types with the same title fall into one group. Groups follow the position of the first
        // type in resourceTypes with that title, and unknown titles go last at resourceTypes.size.
        // For example, a scene group (index 1) comes before a prop group (index 2).
        shown.groupBy { resourceTypeTitle(it.type) }.entries
            .sortedBy { (title, _) -> resourceTypes.indexOfFirst { resourceTypeTitle(it) == title }.takeIf { it >= 0 } ?: resourceTypes.size }
            .forEach { (title, items) ->
                list.addView(text("${t(title)} · ${items.size}", 13f, Theme.text2).apply { setPadding(0, dp(16), 0, dp(4)) })
                // The editor's result is ignored here. Both a save and a delete reload the whole
                // list from the server.
                items.forEach { resource -> list.addView(resourceRow(resource) { openResourceEditor(resource) { load() } }) }
            }
    }
    // Shows a loading placeholder, then fetches the list. On failure it shows the message and a
    // retry label that calls load again.
    load = {
        list.removeAllViews()
        list.addView(ResourceSkeletonLoadingView(this, "正在加载参照物", "请稍候", false))
        sendAction("resource.list", onFailure = { message ->
            list.removeAllViews()
            list.addView(SupportUi.label(this, message, 14f, Theme.red).apply { setPadding(0, dp(24), 0, dp(8)) })
            list.addView(SupportUi.label(this, "重试", 14f, Theme.gold).apply { setOnClickListener { load() } })
        }) { result ->
            val items = result.optJSONArray("resources") ?: JSONArray()
            // A missing resources array becomes an empty JSONArray, so the library is empty rather
            // than the load failing.
            library = List(items.length()) { MainActivity.LibraryResource(items.getJSONObject(it)) }
            render()
        }
    }
    // Each edit of the search text rebuilds the list.
    search.addTextChangedListener(MainActivityAuthEditTextWatcher { render() })
    // A LibraryResource with no arguments is treated as new in the editor, which checks for a
    // blank id.
    create.setOnClickListener { openResourceEditor(MainActivity.LibraryResource()) { load() } }
    // The first load runs as soon as the tab is built.
    load()
}

/**
 * A row with a 56×72 dp thumbnail and the name over two lines of text. The row's tag is the
 * resource id.
 */
internal fun MainActivity.resourceRow(resource: MainActivity.LibraryResource, open: () -> Unit) = LinearLayout(this).apply {
    gravity = Gravity.CENTER_VERTICAL
    setPadding(0, dp(6), 0, dp(6))
    tag = resource.id
    val image = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        background = SupportUi.shape(context, Theme.surface3, 8)
        clipToOutline = true
    }
    // Passing updatedAt means a row loads the picture again once the resource changes.
    showResourceImage(image, resource.imageUrl, resource.updatedAt)
    addView(image, LinearLayout.LayoutParams(dp(56), dp(72)))
    addView(
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(14), 0, 0, 0)
            addView(text(resource.name, 15f, Theme.text).apply { typeface = Typeface.DEFAULT_BOLD })
            // When the description is blank, the prompt is shown in its place.
            addView(text(resource.description.ifBlank { resource.prompt }, 12f, Theme.text2).apply { maxLines = 2 })
        },
        LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f),
    )
    setOnClickListener { open() }
}

/**
 * Shows the image at url (resolved against the backend), cached under resourceImageCacheKey, so a
 * resource whose updatedAt changed loads it again.
 */
internal fun MainActivity.showResourceImage(view: ImageView, url: String, updatedAt: String) {
    // url and updatedAt together make the key, so a new updatedAt misses the cache even for the
    // same url.
    val key = resourceImageCacheKey(url, updatedAt)
    // The view already shows this key or is loading it, so nothing starts again.
    if (view.tag == key) return
    // The tag marks what this view should show now. The download callback checks it before setting
    // the image.
    view.tag = key
    // Clears the old picture first, so a reused view never shows the previous resource's image
    // while loading.
    view.setImageDrawable(null)
    // No key means no image; the view stays blank.
    if (key.isEmpty()) return
    // A cached bitmap is set at once on the calling thread, with no download.
    imageCache[key]?.let { return view.setImageBitmap(it) }
    // Relative urls are resolved against the backend before the request.
    val address = backendAbsoluteUrl(url)
    // The download and decode run on the worker. Only the result is passed back to the UI thread.
    resourceWorker.execute {
        // Network errors and exceptions while decoding end up as null instead of escaping the
        // worker.
        val bitmap = runCatching {
            imageClient.newCall(Request.Builder().url(address).build()).execute().use { response ->
                if (response.isSuccessful) BitmapFactory.decodeStream(response.body?.byteStream()) else null
            }
        }.getOrNull()
        // The cache and the view are touched only on the UI thread.
        runOnUiThread {
            // The bitmap is cached even when the view has moved on, so the next request for the
            // key is a cache hit.
            if (bitmap != null) imageCache.put(key, bitmap)
            // If the view was given another key meanwhile, for example a swipe to another image,
            // this stale result is not shown.
            if (bitmap != null && view.tag == key) view.setImageBitmap(bitmap)
        }
    }
}

/**
 * Returns the same receiver typed as T, so the prompt keeps its ResourcePromptEditText type when
 * it is built with this. The hint goes through t. A value of 1 for lines makes a single-line
 * field; any other value sets a minimum height in lines.
 */
private fun <T : EditText> T.styled(hint: String, lines: Int = 1): T = apply {
    this.hint = context.t(hint)
    setTextColor(Theme.text)
    setHintTextColor(Theme.text3)
    textSize = 15f
    if (lines == 1) isSingleLine = true else minLines = lines
    gravity = Gravity.TOP or Gravity.START
}

/** A tappable row of a sheet or toolbar: its icon and its title; tag tells the editor's click handler which it is. */
private fun MainActivity.sheetAction(kind: SheetActionIconKind, title: String, tag: String? = null, color: Int = Theme.text) = LinearLayout(this).apply {
    gravity = Gravity.CENTER_VERTICAL
    setPadding(dp(4), dp(8), dp(12), dp(8))
    this.tag = tag
    addView(SheetActionIconView(context, kind, color), LinearLayout.LayoutParams(dp(22), dp(22)))
    addView(SupportUi.label(context, title, 14f, color).apply { setPadding(dp(6), 0, 0, 0) })
}

/** Opens the resource editor; done gets the saved resource, or null once it is deleted. */
internal fun MainActivity.openResourceEditor(resource: MainActivity.LibraryResource, done: (MainActivity.LibraryResource?) -> Unit) {
    // Only a blank id counts as new. This decides the heading, the create or update action, the
    // keep-creating box and the delete button.
    val isNew = resource.id.isBlank()
    val dialog = DradaDexDialog(this)
    val heading = t(if (isNew) "新建参照物" else "编辑参照物")
    val title = text(heading, 18f, Theme.text).apply { typeface = Typeface.DEFAULT_BOLD }
    val error = SupportUi.label(this, "", 13f, Theme.red).apply { visibility = View.GONE }
    // If the resource's own type is not among editorTypes, it is appended so the spinner can still
    // show it. distinct drops the copy when it already is one.
    val types = (editorTypes + resource.type).distinct()
    val spinner = DradaDexSpinner(this).apply {
        // Labels are the translated titles in the same order as types, so a spinner position is
        // also an index into types.
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, types.map { t(resourceTypeTitle(it)) })
    }
    val name = EditText(this).styled("名称")
    val description = EditText(this).styled("描述", 2)
    // The prompt holds attachment chips. Later code casts it back to ResourcePromptEditText for
    // plainPrompt and its references.
    val prompt = ResourcePromptEditText(this, Theme.gold, Theme.red).styled(PROMPT_HINT, 3)
    val style = EditText(this).styled("画风，如写实、国风、赛博朋克")
    val tags = EditText(this).styled("标签，用逗号分隔")
    // Saved with the resource. When ticked, the ready attachments are also sent with an AI image
    // request.
    val useReferences = CheckBox(this).apply { text = t("生成图片时参考附件"); setTextColor(Theme.text2) }
    // Shown only for a new resource. When ticked at save, a fresh editor of the same type opens
    // after this one closes.
    val keepCreating = CheckBox(this).apply {
        text = t("保存后继续新建")
        setTextColor(Theme.text2)
        visibility = if (isNew) View.VISIBLE else View.GONE
    }
    // This ImageView is the frame's second child. Other code reaches it as frame.getChildAt(1).
    val picture = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP; contentDescription = t("参照物图片") }
    val frame = FrameLayout(this).apply {
        background = SupportUi.shape(context, Theme.surface3, 10)
        clipToOutline = true
        // The empty-image label is added first, so it lies under the picture and shows only while
        // the picture is empty.
        addView(SupportUi.label(context, "暂无图片", 13f, Theme.text3), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        addView(picture, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }
    val status = SupportUi.label(this, "", 12f, Theme.text3).apply { setPadding(0, dp(6), 0, 0) }
    // The touch listener sits on this wrapper. Touches below the frame, on the status line, are
    // left alone.
    val preview = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(frame, LinearLayout.LayoutParams(MATCH_PARENT, dp(PREVIEW_DP)))
        addView(status)
    }
    // Holds the row of a running AI submission. It is cleared when the form is filled, unless a
    // task is still running.
    val aiHost = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // Shows the current voice and speech settings. voiceSummary fills it.
    val voiceLine = SupportUi.label(this, "", 13f, Theme.text2).apply { setPadding(dp(32), 0, 0, dp(8)) }
    // Shown only for the role type. The spinner listener toggles it when the type changes.
    val voiceSection = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        visibility = if (resource.type == "role") View.VISIBLE else View.GONE
        addView(sheetAction(SheetActionIconKind.SOUND, "角色配音", "voice"))
        addView(voiceLine)
    }
    // Each field's starting text. The form is filled from it, and cancel compares against it. Tags
    // are joined with a full-width comma, which the save split accepts.
    val initial = linkedMapOf<EditText, String>(
        name to resource.name, description to resource.description, prompt to resource.prompt,
        style to resource.style, tags to resource.tags.joinToString("，"),
    )

    // The editor's state, shared by its closures.
    val imageUrl = Ref.ObjectRef<String>()
    // The AI image not yet saved. It stays set when a swipe brings back the original image.
    val draft = Ref.ObjectRef<MainActivity.ResourcePreviewDraft?>()
    // The pending AI submission. While it is set, a second AI request is refused, save is refused,
    // and cancel asks first.
    val task = Ref.ObjectRef<AiSubmissionRegistry.Submission?>()
    // The current type: set from the resource on load and by the spinner listener afterwards.
    val type = Ref.ObjectRef<String>()
    // Attachments as the server last had them. References changed and the restore of chips both
    // compare or read from this list.
    val stored = Ref.ObjectRef<List<JSONObject>>()
    // Attachments to send on save, taken from the chips when save is pressed.
    val outgoing = Ref.ObjectRef<List<JSONObject>>()
    // The latest saved resource; it starts as the opened one. Once it has an id, AI requests carry
    // a resourceId.
    val saved = Ref.ObjectRef<MainActivity.LibraryResource>()
    // The closure cells are filled below in order. Because each action holds the cell, not the
    // value, one action can call another assigned after it.
    val save = Ref.ObjectRef<() -> Any?>()
    val confirm = Ref.ObjectRef<() -> Any?>()
    val cancel = Ref.ObjectRef<Function0<Any?>>()
    val generate = Ref.ObjectRef<DialogInterface.OnClickListener>()
    val apply = Ref.ObjectRef<Function1<MainActivity.ResourcePreviewDraft?, Any?>>()
    val attach = Ref.ObjectRef<(String) -> Unit>()
    val close = Ref.ObjectRef<() -> Unit>()
    // Starts as done; the delete path and the save path call it.
    val finished = Ref.ObjectRef<(MainActivity.LibraryResource?) -> Unit>().apply { element = done }
    // Set on dismiss. Late callbacks from uploads, AI images and saves check it and stop.
    val closed = Ref.BooleanRef()
    val saving = Ref.BooleanRef()
    // False while the form is being filled, so restoring chips does not mark the references as
    // changed, and save is refused.
    val loaded = Ref.BooleanRef()
    // Set while a delete request is pending. Clicks and save are ignored until it fails.
    val deleting = Ref.BooleanRef()
    val referencesChanged = Ref.BooleanRef()
    // Where a touch on the preview went down, used to measure the swipe on release.
    val startX = Ref.FloatRef()
    val startY = Ref.FloatRef()
    // Height of the frame before the prompt took focus, restored when focus leaves.
    val previewHeight = Ref.FloatRef()
    val voice = Ref.ObjectRef<ResourceVoiceSelection>().apply { element = resourceVoice(resource.voice) }
    val speech = Ref.ObjectRef<ResourceSpeechSettings>().apply { element = ResourceSpeechSettings.from(resource.metadata) }
    // A new resource gets a random clientRequestId, an existing one its id. Each save copies this
    // object before adding the form fields.
    val base = Ref.ObjectRef<JSONObject>().apply { element = if (isNew) JSONObject().put("clientRequestId", UUID.randomUUID().toString()) else JSONObject().put("id", resource.id) }
    val showVoice = Ref.ObjectRef<(Any?, Any?) -> Any?>()
    voiceLine.text = voiceSummary(speech.element, voice.element)
    // Fills name, description and prompt from the made role's name, description and prompt keys.
    // It is the third child of the voice section and keeps its own listener.
    voiceSection.addView(sheetAction(SheetActionIconKind.SPARK, "AI 创建角色", color = Theme.gold).apply {
        setOnClickListener { openRoleForm(dialog, type) { role -> (role as JSONObject).let { made -> listOf(name to "name", description to "description", prompt to "prompt").forEach { (field, key) -> field.setText(made.optString(key)) } } } }
    })

    val form = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(20), dp(20), dp(16))
    }
    // The image, video and file rows are tagged with their kind. The click listener passes the
    // kind to attach.
    val attachRow = LinearLayout(this).apply {
        addView(sheetAction(SheetActionIconKind.PLUS, "图片", "image"))
        addView(sheetAction(SheetActionIconKind.STORYBOARD, "视频", "video"))
        addView(sheetAction(SheetActionIconKind.DOC, "文件", "file"))
    }
    // The fill step, run by load when the dialog shows.
    val render = MainActivityLibraryResourceFormAction(
        type, useReferences, imageUrl, title, loaded, this, stored, resource, draft, prompt, name, saved, types, spinner,
        heading, task, form, initial, aiHost, status, apply, frame,
    )
    val load = MainActivityResourceDialogLoadAction(
        stored, resource, imageUrl, draft, loaded, closed, type, this, dialog, task, saved, close, cancel, saving, outgoing,
        render,
    )
    // Create for a new resource, update for an existing one. The trailing lambda opens another
    // editor with the type current at the moment it runs.
    save.element = MainActivityLibraryResourceDialogAction(
        saving, types, spinner, name, description, this, prompt, error, resource, useReferences, keepCreating, stored, imageUrl,
        style, tags, outgoing, saved, if (isNew) "resource.create" else "resource.update", finished, base.element, form, status, type, dialog,
    ) { openResourceEditor(MainActivity.LibraryResource(type = type.get()), done) }
    // Gets its own cell as well, like the other actions that share the editor state.
    confirm.element = MainActivityResourceDialogConfirmAction(
        saving, closed, prompt, this, save, task, resource, stored, outgoing, imageUrl, draft, apply, deleting, confirm,
        referencesChanged, frame, loaded,
    )
    cancel.element = MainActivityResourceDialogCancelAction(
        closed, task, this, resource, initial, imageUrl, draft, close, frame, stored, outgoing, saved, apply, attach, saving,
        type, referencesChanged,
    )
    generate.element = MainActivityConfirmAiImageClickListener(
        error, this, task, types, spinner, GENERATE, name, resource, GENERATING, draft, "请先填写提示词", useReferences, isNew,
        apply, imageUrl, closed, aiHost, status, saved, style, prompt, type, frame,
    )
    // The draft callback. DRAFT_APPLIED is the status text it shows for a new draft.
    apply.element = MainActivityResourcePreviewDraftCallback(imageUrl, draft, name, types, spinner, status, resource, this, saved, frame, description, type, prompt, DRAFT_APPLIED)
    showVoice.element = MainActivityVoiceChosenCallback(
        voice, speech, useReferences, voiceLine, this, base, form, initial, loaded, aiHost, status, types, spinner, saved, stored, imageUrl,
        resource, frame, name, draft, prompt, heading,
    )
    val voiceChosen = ResourceVoiceChosenLambda(dialog, saved, finished, showVoice, confirm, cancel, this, task, resource, imageUrl, closed, draft, saving, deleting)
    // The voice row opens the voice editor under the typed name, or the resource's name when that
    // is blank. Every other kind picks and uploads a file.
    attach.element = { kind ->
        if (kind != "voice") attachReference(prompt, kind, closed)
        else openVoiceEditor(name.text.toString().trim().ifBlank { resource.name }, speech.element, voice.element) { chosenSpeech, chosenVoice -> voiceChosen.invoke(chosenSpeech, chosenVoice) }
    }
    // One listener for every tagged button; resourceDialogClick tells them apart by tag.
    val click = MainActivityResourceDialogClickListener(closed, this, resource, confirm, cancel, dialog, generate, attach, imageUrl, draft, finished, saving, task, deleting)

    // Compares (serverId, label) pairs with the stored (id, label) pairs. A chip still uploading
    // has a blank serverId, so adding one counts as a change until it matches. Before loaded is
    // true, nothing is recorded.
    prompt.onReferencesChanged = {
        if (loaded.element) referencesChanged.element = prompt.references.map { it.serverId to it.label } != stored.get<List<JSONObject>>().map { it.optString("id") to it.optString("label") }
    }
    // Tapping a chip opens its preview.
    prompt.onPreviewReference = { reference -> previewReference(reference) }
    // Shrinks the preview while the prompt has focus.
    prompt.onFocusChangeListener = MainActivityResourceEditorFocusListener(imageUrl, frame, draft, saved, prompt, previewHeight, this)
    // Swipes between the draft and the original, and taps that close the keyboard.
    preview.setOnTouchListener(MainActivityResourceEditorTouchListener(startX, startY, preview, frame, draft, apply, imageUrl, prompt, this))
    // Also fires when the fill step or a draft calls setSelection, so the type cell, hint and
    // voice section follow those changes too.
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            type.element = types[position]
            prompt.hint = t(promptHints[types[position]] ?: PROMPT_HINT)
            voiceSection.visibility = if (types[position] == "role") View.VISIBLE else View.GONE
        }

        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
    (0 until attachRow.childCount).map(attachRow::getChildAt).plus(voiceSection.getChildAt(0)).forEach { it.setOnClickListener(click) }
    // Delete appears only for a resource that already exists.
    val tools = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(sheetAction(SheetActionIconKind.SPARK, "AI 生成", "ai", Theme.gold))
        if (!isNew) addView(sheetAction(SheetActionIconKind.DELETE, "删除", "delete", Theme.red))
    }
    // Cancel and save are found by their tags cancel and save.
    val actions = LinearLayout(this).apply {
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        addView(SupportUi.label(context, getString(R.string.common_cancel), 15f, Theme.text2).apply { tag = "cancel"; setPadding(dp(12), dp(10), dp(12), dp(10)) })
        addView(SupportUi.label(context, getString(R.string.common_save), 15f, Theme.onAction).apply {
            tag = "save"
            background = SupportUi.shape(context, Theme.actionFill, 18)
            setPadding(dp(18), dp(8), dp(18), dp(8))
        })
    }
    // Every child of both rows goes to the shared click listener.
    listOf(tools, actions).flatMap { row -> (0 until row.childCount).map(row::getChildAt) }.forEach { it.setOnClickListener(click) }
    // The order here is the form's top-to-bottom layout.
    form.apply {
        background = SupportUi.shape(context, Theme.surface, 16)
        listOf(title, error, spinner, name, description, prompt, attachRow, style, tags, voiceSection, useReferences, keepCreating, preview, aiHost, tools, actions).forEach(::addView)
    }
    // The form sits in a ScrollView. The fill step and the save error path scroll it through
    // form.parent.
    dialog.setContentView(ScrollView(this).apply { addView(form) })
    // Each show runs load, which resets the state cells from the resource before filling the form.
    dialog.setOnShowListener { load.invoke() }
    dialog.show()
}

/** The form of a role created by AI (role.aiCreate, MainActivityAiCreateRoleAction) over the editor; fill gets the role. */
private fun MainActivity.openRoleForm(editor: Dialog, type: Ref.ObjectRef<String>, fill: (Any?) -> Any?) {
    // A second dialog shown over the editor. The editor stays open underneath, and fill runs only
    // while it still shows.
    val form = DradaDexDialog(this)
    // Fields in order: name, age, appearance, costume, personality. They are passed below by
    // index, so this order must match.
    val fields = listOf("角色名", "年龄", "外貌", "服装", "性格").map { EditText(this).styled(it) }
    // A fresh empty pending cell per form, so an earlier form's request does not block this one.
    val create = MainActivityAiCreateRoleAction(fields[0], fields[1], fields[2], fields[3], type, Ref.ObjectRef<JSONObject?>(), this, fill, fields[4], form, editor)
    form.setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(20), dp(20), dp(16))
        background = SupportUi.shape(context, Theme.surface, 16)
        (fields + sheetAction(SheetActionIconKind.SPARK, "AI 生成", color = Theme.gold).apply { setOnClickListener { create() } }).forEach(::addView)
    })
    // The form itself has no cancel row; only the AI row acts on it.
    form.show()
}

/** Picks a file of the kind, puts its chip in the prompt and uploads it; the chip shows the upload's state. */
private fun MainActivity.attachReference(prompt: ResourcePromptEditText, kind: String, closed: Ref.BooleanRef) {
    // image and video kinds pick that MIME family; any other kind, such as file, allows any type.
    pickContent(mapOf("image" to "image/*", "video" to "video/*")[kind] ?: "*/*") { uri ->
        if (uri == null || closed.element) return@pickContent
        val fileName = displayName(uri)
        // Files whose type the resolver does not know are sent as generic binary.
        val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
        // A null chip means no more can be added; the message names the limit.
        val reference = prompt.insertReference(kind, fileName, mimeType) ?: return@pickContent showMessage(t("最多添加 6 个附件"))
        // Records the outcome on the chip: failed with the error, or ready with the upload's id
        // and url. The url becomes the preview and the id the serverId.
        fun finish(error: String?, upload: JSONObject? = null) {
            reference.state = if (error == null) "ready" else "failed"
            reference.error = error.orEmpty()
            reference.serverId = upload?.optString("id").orEmpty()
            reference.previewText = upload?.optString("url").orEmpty()
            // The chip may have been deleted during the upload. It is then only updated in memory,
            // not refreshed in the prompt.
            if (prompt.containsReference(reference.id)) prompt.refreshReference(reference)
        }
        // The whole file is read into memory on the worker.
        resourceWorker.execute {
            // A failure while reading and a null stream both give null.
            val bytes = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            // The checks and the upload request run back on the UI thread.
            runOnUiThread {
                when {
                    // A file that could not be read fails at once; nothing is sent.
                    bytes == null -> finish(t("文件读取失败"))
                    // An empty file also fails without a request.
                    bytes.isEmpty() -> finish(t("文件为空，请重新选择"))
                    else -> sendAction(
                        "resource.uploadReference",
                        JSONObject().put("kind", kind).put("fileName", fileName).put("mimeType", mimeType)
                            .put("dataBase64", Base64.encodeToString(bytes, Base64.NO_WRAP)),
                        onFailure = { finish(it) },
                    ) { finish(null, it) }
                }
            }
        }
    }
}

/** Opens an attached file: a failed upload shows why, images and videos play here, other files in an app for them. */
private fun MainActivity.previewReference(reference: ResourcePromptReference) {
    // A failed upload shows its error instead of opening.
    if (reference.state == "failed") return showMessage(reference.error)
    // previewText stays blank until the upload finishes, so a blank one means it is still under
    // way.
    if (reference.previewText.isBlank()) return showMessage(t("附件上传中，请稍候"))
    val uri = Uri.parse(backendAbsoluteUrl(reference.previewText))
    // Other files go to an outside viewer. With no app for the type, a message is shown instead.
    if (reference.kind == "file") {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, reference.mimeType))
        } catch (_: ActivityNotFoundException) {
            showMessage(t("未找到可以打开此文件的应用"))
        }
        return
    }
    // Videos play in an inline preview. Images load through showResourceImage with no updatedAt,
    // so they use the shared cache.
    val content = if (reference.kind == "video") {
        InlineVideoPreview(this, uri) { t(it) }
    } else {
        ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER; showResourceImage(this, reference.previewText, "") }
    }
    // The preview dialog is 360 dp tall.
    DradaDexDialog(this).apply {
        setContentView(content, android.view.ViewGroup.LayoutParams(MATCH_PARENT, dp(360)))
        show()
    }
}

/** Puts the stored references back in the prompt as chips, where their labels stand in its text. */
private fun restoreReferences(prompt: ResourcePromptEditText, references: List<JSONObject>) {
    // No text to search, so no chips are restored.
    val text = prompt.text ?: return
    // Chips go in by the order in which their labels appear in the text. Labels not found sort
    // last at Int.MAX_VALUE.
    references.sortedBy { text.indexOf(it.optString("label")).let { at -> if (at < 0) Int.MAX_VALUE else at } }.forEach { stored ->
        val label = stored.optString("label")
        // A blank label, or one not in the text, leaves the caret at the end, so that chip is
        // added after the text.
        val at = text.indexOf(label).takeIf { label.isNotBlank() && it >= 0 }
        if (at == null) prompt.setSelection(text.length) else {
            val end = at + label.length
            // The selection covers the label and one following space, where the chip is inserted.
            // For example, a label four characters long at 2 with a space at 6 gives the selection
            // 2 to 7.
            prompt.setSelection(at, if (text.getOrNull(end) == ' ') end + 1 else end)
        }
        // kind defaults to file. A restored chip takes its stored id and url and is marked ready,
        // so it is not uploaded again.
        prompt.insertReference(stored.optString("kind", "file"), stored.optString("fileName"), stored.optString("mimeType"))?.let {
            it.serverId = stored.optString("id")
            it.previewText = stored.optString("url")
            it.state = "ready"
            prompt.refreshReference(it)
        }
    }
}

/** The sheet shown when an AI image fails: the reason, the prompt, and retry, edit or copy. */
internal fun MainActivity.showPromptFailure(message: String, prompt: EditText, title: String = "图片生成失败", retry: () -> Unit) {
    // A fresh sheet each time; its dismiss is left to its rows.
    val dialog = DradaDexDialog(this)
    // The prompt field's plain prompt when it holds chips, otherwise its raw text.
    val promptText = (prompt as? ResourcePromptEditText)?.plainPrompt() ?: prompt.text.toString()
    val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // Filled through the callback object with the sheet's texts. The retry passed in is wrapped so
    // its argument is ignored.
    MainActivityPromptFailureSheetCallback(this, title, message, promptText, "重试", Theme.red, "修改提示词", "复制提示词", "提示词", "已复制", "取消", prompt, "原提示词", { retry() }).invoke(dialog, content)
    dialog.setContentView(PromptFailureSheet(this).apply { addView(content) })
    dialog.show()
}

/** Fills the prompt failure sheet: its title, the reason in the given colour, the prompt under its caption, then retry, edit, copy and cancel. */
internal fun MainActivity.Companion.fillPromptFailureSheet(
    activity: MainActivity,
    title: String,
    message: String,
    prompt: String,
    retryTitle: String,
    messageColor: Int,
    editTitle: String,
    copyTitle: String,
    clipLabel: String,
    copiedMessage: String,
    cancelTitle: String,
    promptField: EditText,
    promptCaption: String,
    retry: (Any?) -> Any?, dialog: Dialog, content: LinearLayout,
): Unit = with(activity) {
    // The rows are added in the order they appear, with the reason under the title and the prompt
    // under its caption.
    content.setPadding(dp(20), dp(20), dp(20), dp(12))
    content.background = SupportUi.shape(this, Theme.surface, 16)
    content.addView(SupportUi.label(this, title, 18f, Theme.text))
    content.addView(text(message, 14f, messageColor).apply { setPadding(0, dp(8), 0, 0) })
    content.addView(caption(promptCaption))
    // The prompt can be selected, so part of it can be copied by hand.
    content.addView(text(prompt, 13f, Theme.text2).apply { setTextIsSelectable(true); setPadding(0, 0, 0, dp(8)) })
    // Retry closes the sheet before running, so its own sheet can open over the editor if it fails
    // again.
    content.addView(sheetAction(SheetActionIconKind.SPARK, retryTitle).apply { setOnClickListener { dialog.dismiss(); retry(null) } })
    // Edit closes the sheet and focuses the prompt field. That focus also shrinks the preview.
    content.addView(sheetAction(SheetActionIconKind.EDIT, editTitle).apply { setOnClickListener { dialog.dismiss(); promptField.requestFocus() } })
    // Copy puts the prompt on the clipboard and leaves the sheet open.
    content.addView(sheetAction(SheetActionIconKind.COPY, copyTitle).apply {
        setOnClickListener {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(t(clipLabel), prompt))
            showMessage(t(copiedMessage))
        }
    })
    // A centred full-width row that only closes the sheet.
    content.addView(label(cancelTitle, 14f, Theme.text3).apply {
        gravity = Gravity.CENTER
        setPadding(0, dp(12), 0, dp(4))
        setOnClickListener { dialog.dismiss() }
    }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
}

/**
 * Runs when the editor shows: its state starts from the resource, the dialog's back key goes to
 * cancel and its dismissal ends a pending AI submission, then the form is filled.
 */
internal fun MainActivity.Companion.resourceDialogLoad(
    stored: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    imageUrl: Ref.ObjectRef<*>,
    draft: Ref.ObjectRef<*>,
    loaded: Ref.BooleanRef,
    closed: Ref.BooleanRef,
    type: Ref.ObjectRef<*>,
    activity: MainActivity,
    dialog: DradaDexDialog,
    task: Ref.ObjectRef<*>,
    saved: Ref.ObjectRef<*>,
    close: Ref.ObjectRef<*>,
    cancel: Ref.ObjectRef<*>,
    saving: Ref.BooleanRef,
    outgoing: Ref.ObjectRef<*>,
    render: Function0<*>,
) {
    // The flags start over on every show, so the dialog can be shown again after closing.
    loaded.element = false
    closed.element = false
    saving.element = false
    // stored and outgoing both start from the resource's attachments, so nothing counts as changed
    // until the chips differ.
    stored.set(resource.references)
    outgoing.set(resource.references)
    imageUrl.set(resource.imageUrl)
    // Any draft and any task reference are dropped on show.
    draft.set(null)
    task.set(null)
    type.set(resource.type)
    // saved starts as the opened resource and is replaced after each successful save.
    saved.set(resource)
    // close is the plain dismiss. Cancel calls it once it has decided to close.
    close.set { dialog.dismiss() }
    // Back is consumed on both down and up but acts only on up, so one press runs cancel once.
    // Cancel then asks before closing.
    dialog.setOnKeyListener { _, code, event ->
        if (code == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) cancel.get<Function0<*>>().invoke()
        code == KeyEvent.KEYCODE_BACK
    }
    // closed makes late callbacks do nothing. A pending submission is finished in the registry so
    // the same intent can run again later.
    dialog.setOnDismissListener {
        closed.element = true
        task.get<AiSubmissionRegistry.Submission?>()?.let(activity.resourceSubmissions::finish)
        task.set(null)
    }
    // Filling runs with loaded false and sets it true only after. Values and chips written by the
    // fill are therefore not edits.
    render.invoke()
    loaded.element = true
}

/** The editor's buttons, told apart by their tags: save, cancel, AI image, delete, and attaching an image, video or file or a role's voice. */
internal fun MainActivity.Companion.resourceDialogClick(
    closed: Ref.BooleanRef,
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    confirm: Ref.ObjectRef<*>,
    cancel: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    generate: Ref.ObjectRef<*>,
    attach: Ref.ObjectRef<*>,
    imageUrl: Ref.ObjectRef<*>,
    draft: Ref.ObjectRef<*>,
    finished: Ref.ObjectRef<*>,
    saving: Ref.BooleanRef,
    task: Ref.ObjectRef<*>,
    deleting: Ref.BooleanRef,
    view: View,
) {
    // While closed, saving or deleting, no button does anything.
    if (closed.element || saving.element || deleting.element) return
    when (val tag = view.tag) {
        "save" -> confirm.get<() -> Any?>()()
        "cancel" -> cancel.get<Function0<*>>().invoke()
        "ai" -> when {
            // One AI image at a time per editor.
            task.element != null -> activity.showMessage(activity.t(BUSY))
            // With an image or a draft already present, the user confirms first. The positive
            // button goes to the same listener with BUTTON_POSITIVE, and no image goes straight
            // there.
            imageUrl.get<String>().isNotBlank() || draft.element != null -> DradaDexAlertDialogBuilder(activity)
                .setMessage(activity.t("重新生成会替换当前图片，保存后生效。"))
                .setPositiveButton(activity.t("生成"), generate.get<DialogInterface.OnClickListener>())
                .setNegativeButton(activity.t(activity.getString(R.string.common_cancel)), null)
                .show()
            else -> generate.get<DialogInterface.OnClickListener>().onClick(null, DialogInterface.BUTTON_POSITIVE)
        }
        "delete" -> DradaDexAlertDialogBuilder(activity)
            .setMessage(activity.t("删除后无法恢复，确定删除这个参照物吗？"))
            .setPositiveButton(activity.t("删除")) { _, _ ->
                deleting.element = true
                // deleting is set before the request. A failure clears it and shows the message,
                // so the editor can be used again.
                activity.sendAction("resource.delete", JSONObject().put("id", resource.id), onFailure = { message ->
                    deleting.element = false
                    activity.showMessage(message)
                }) {
                    // On success the editor closes and done gets null. The tab then reloads its
                    // list.
                    dialog.dismiss()
                    finished.get<(MainActivity.LibraryResource?) -> Unit>()(null)
                }
            }
            .setNegativeButton(activity.t(activity.getString(R.string.common_cancel)), null)
            .show()
        is String -> attach.get<(String) -> Unit>()(tag)
    }
}

/**
 * Save: refused while an image is generating or an attachment is uploading or failed; otherwise
 * the attachments to list on the resource are noted and the form is saved. It is handed the whole
 * editor state the dialog's closures share and reads only the cells named here.
 */
internal fun MainActivity.Companion.resourceDialogConfirm(
    saving: Ref.BooleanRef,
    closed: Ref.BooleanRef,
    prompt: ResourcePromptEditText,
    activity: MainActivity,
    save: Ref.ObjectRef<*>,
    task: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    stored: Ref.ObjectRef<*>,
    outgoing: Ref.ObjectRef<*>,
    imageUrl: Ref.ObjectRef<*>,
    draft: Ref.ObjectRef<*>,
    apply: Ref.ObjectRef<*>,
    deleting: Ref.BooleanRef,
    confirm: Ref.ObjectRef<*>,
    referencesChanged: Ref.BooleanRef,
    frame: FrameLayout,
    loaded: Ref.BooleanRef,
) {
    // Save does nothing before the form is filled or while closed, saving or deleting.
    if (saving.element || closed.element || deleting.element || !loaded.element) return
    val references = prompt.references
    // Checked in order: a running AI image, then uploads under way, then failed uploads. Only the
    // first match is shown.
    val refusal = when {
        task.element != null -> BUSY
        references.any { it.state == "uploading" } -> "附件上传中，请稍候"
        references.any { it.state == "failed" } -> "请先删除上传失败的附件"
        else -> null
    }
    // Scrolls the preview into view, since the AI row and the chips sit near it.
    if (refusal != null) {
        // Shows where the image or the attachments are under way.
        frame.requestRectangleOnScreen(Rect(0, 0, frame.width, frame.height))
        return activity.showMessage(activity.t(refusal))
    }
    // At this point every chip is ready. Their payloads are what onLibraryResourceResponse
    // compares against and sends to the sync step.
    outgoing.set(references.map { it.payload() })
    save.get<() -> Any?>()()
}

/**
 * Cancel: closes the editor, asking first when anything was changed (a field against initial, the
 * type, the image, the attachments, or an image still generating); nothing is saved. Of the shared
 * editor state it reads only what that check needs.
 */
internal fun MainActivity.Companion.resourceDialogCancel(
    closed: Ref.BooleanRef,
    task: Ref.ObjectRef<*>,
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    initial: Map<*, *>,
    imageUrl: Ref.ObjectRef<*>,
    draft: Ref.ObjectRef<*>,
    close: Ref.ObjectRef<*>,
    frame: FrameLayout,
    stored: Ref.ObjectRef<*>,
    outgoing: Ref.ObjectRef<*>,
    saved: Ref.ObjectRef<*>,
    apply: Ref.ObjectRef<*>,
    attach: Ref.ObjectRef<*>,
    saving: Ref.BooleanRef,
    type: Ref.ObjectRef<*>,
    referencesChanged: Ref.BooleanRef,
) {
    // Cancel is ignored during a save, so the answer of the save is never lost to a closed dialog.
    if (closed.element || saving.element) return
    // Any one of these counts as an edit. Images are compared through resourceImageIdentity, and
    // the prompt by its plain text, so chips alone do not change the text comparison.
    val edited = task.element != null || referencesChanged.element || type.element != resource.type ||
        resourceImageIdentity(imageUrl.get()) != resourceImageIdentity(resource.imageUrl) ||
        initial.any { (field, value) -> ((field as? ResourcePromptEditText)?.plainPrompt() ?: (field as EditText).text.toString()) != value }
    val dismiss = close.get<() -> Unit>()
    // No edit closes at once without asking.
    if (!edited) return dismiss()
    // Discard closes; the other button keeps editing. Nothing is saved either way.
    DradaDexAlertDialogBuilder(activity)
        .setMessage(activity.t("放弃未保存的修改？"))
        .setPositiveButton(activity.t("放弃")) { _, _ -> dismiss() }
        .setNegativeButton(activity.t("继续编辑"), null)
        .show()
}

/**
 * Shows a draft in the preview; it is saved with the resource. A null draft shows the resource's
 * own image again, the draft staying at hand.
 */
internal fun MainActivity.Companion.resourcePreviewDraftApply(
    imageUrl: Ref.ObjectRef<*>,
    draft: Ref.ObjectRef<*>,
    name: EditText,
    types: List<*>,
    spinner: DradaDexSpinner,
    status: TextView,
    resource: MainActivity.LibraryResource,
    activity: MainActivity,
    saved: Ref.ObjectRef<*>,
    frame: FrameLayout,
    description: EditText,
    type: Ref.ObjectRef<*>,
    prompt: EditText,
    appliedText: String,
    next: MainActivity.ResourcePreviewDraft?,
) {
    // The last saved resource, or the opened one before any save.
    val current = saved.get<MainActivity.LibraryResource?>() ?: resource
    // A null draft shows the saved image and leaves draft as it is. The status is cleared only
    // when no draft exists.
    if (next == null) {
        imageUrl.set(current.imageUrl)
        status.text = if (draft.element == null) "" else activity.t(ORIGINAL_SHOWN)
    } else {
        // A new draft replaces the old one, and its url becomes the image that save will send.
        draft.set(next)
        imageUrl.set(next.imageUrl)
        // Switches the spinner only to a type in the list that differs. The spinner listener then
        // updates the type cell.
        if (next.type in types && next.type != type.element) spinner.setSelection(types.indexOf(next.type))
        // Name, description and prompt are filled only where blank, so anything the user typed is
        // kept.
        if (name.text.isBlank()) name.setText(next.name)
        if (description.text.isBlank()) description.setText(next.description)
        if (prompt.text.isBlank()) prompt.setText(next.prompt)
        status.text = activity.t(appliedText)
    }
    // A draft loads with an empty updatedAt, the saved image with the saved one. The two therefore
    // use separate cache keys.
    activity.showResourceImage(frame.getChildAt(1) as ImageView, imageUrl.get(), if (next == null) current.updatedAt else "")
}

/**
 * The preview: a sideways swipe switches between the new image and the resource's own; a tap
 * while the prompt is being typed ends typing so the preview opens again.
 */
internal fun MainActivity.Companion.resourceEditorTouch(
    startX: Ref.FloatRef,
    startY: Ref.FloatRef,
    preview: LinearLayout,
    frame: FrameLayout,
    draft: Ref.ObjectRef<*>,
    apply: Ref.ObjectRef<*>,
    imageUrl: Ref.ObjectRef<*>,
    prompt: EditText,
    activity: MainActivity,
    view: View,
    event: MotionEvent,
): Boolean {
    // Only down and up are handled; other actions return false below.
    when (event.actionMasked) {
        MotionEvent.ACTION_DOWN -> {
            // Only touches on the image itself, not on the status line under it.
            if (event.y > frame.bottom) return false
            startX.element = event.x
            startY.element = event.y
            // Keeps the ScrollView from taking a sideways swipe as a scroll.
            preview.parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }
        MotionEvent.ACTION_UP -> {
            val dx = event.x - startX.element
            val dy = event.y - startY.element
            // Movement under 8 dp in both directions counts as a tap.
            val slop = activity.dp(8)
            val next = draft.get<MainActivity.ResourcePreviewDraft?>()
            // A swipe needs a draft and more than 48 dp sideways, with the sideways distance
            // larger than the vertical one. For example, 60 dp sideways and 10 dp down is a swipe;
            // 60 dp sideways and 70 dp down is not.
            if (next != null && abs(dx) > activity.dp(48) && abs(dx) > abs(dy)) {
                // If the preview shows the draft, the swipe brings back the original (null).
                // Otherwise it shows the draft again.
                val showingDraft = resourceImageIdentity(imageUrl.get()) == resourceImageIdentity(next.imageUrl)
                apply.get<Function1<MainActivity.ResourcePreviewDraft?, *>>().invoke(if (showingDraft) null else next)
            } else if (abs(dx) < slop && abs(dy) < slop && prompt.hasFocus()) {
                prompt.clearFocus()
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(prompt.windowToken, 0)
            } else if (abs(dx) < slop && abs(dy) < slop) {
                // Other taps go through performClick, so the touch listener still reports clicks.
                view.performClick()
            }
            // Up is consumed in every case after a down on the frame.
            return true
        }
    }
    return false
}

/** While the prompt is typed in, the preview shrinks to a strip; it opens again, showing the image to save, when typing ends. */
internal fun MainActivity.Companion.resourceEditorFocusChange(
    imageUrl: Ref.ObjectRef<*>,
    frame: FrameLayout,
    draft: Ref.ObjectRef<*>,
    saved: Ref.ObjectRef<*>,
    prompt: EditText,
    previewHeight: Ref.FloatRef,
    activity: MainActivity,
    view: View,
    hasFocus: Boolean,
) {
    // Only the prompt's own focus changes resize the preview.
    if (view !== prompt) return
    val params = frame.layoutParams
    if (hasFocus) {
        // The height is recorded only when larger than the 48 dp strip, so focusing twice does not
        // store the strip as the height.
        if (params.height > activity.dp(48)) previewHeight.element = params.height.toFloat()
        params.height = activity.dp(48)
    } else {
        // Restores the recorded height, or PREVIEW_DP when none was recorded.
        params.height = previewHeight.element.toInt().takeIf { it > 0 } ?: activity.dp(PREVIEW_DP)
        // Reloads the image to save: with an empty updatedAt while a draft exists, else with the
        // saved resource's updatedAt.
        activity.showResourceImage(frame.getChildAt(1) as ImageView, imageUrl.get(), if (draft.element == null) saved.get<MainActivity.LibraryResource>().updatedAt else "")
    }
    // The params are assigned back so the new height is laid out.
    frame.layoutParams = params
}

/**
 * Sends an AI image for the editor's fields: a submission of the registry with its row under the
 * preview; the job's image becomes a draft, and a failure opens the prompt failure sheet.
 */
internal fun MainActivity.Companion.submitAiImage(
    activity: MainActivity,
    isNew: Boolean,
    payload: JSONObject,
    action: String,
    task: Ref.ObjectRef<*>,
    draft: Ref.ObjectRef<*>,
    closed: Ref.BooleanRef,
    aiHost: LinearLayout,
    error: TextView,
    types: List<*>,
    spinner: DradaDexSpinner,
    apply: Ref.ObjectRef<*>,
    status: TextView,
    resource: MainActivity.LibraryResource,
    frame: FrameLayout,
    name: EditText,
    imageUrl: Ref.ObjectRef<*>,
    prompt: EditText,
    progressText: String,
) {
    // The activity's registry, shared by all its resource editors.
    val registry = activity.resourceSubmissions
    // The row follows this submission's progress and is placed under the preview.
    val row = AiSubmissionRow(activity, frame, { activity.t(it) }, Theme.gold, Theme.red)
    // The key comes from the action and payload. A null submission means the same intent is
    // already running, so nothing is sent.
    val submission = registry.begin(AiGenerationActions.intentKey(action, payload), row) ?: return activity.showMessage(activity.t(BUSY))
    // Only one submission row is shown; an earlier one is removed.
    aiHost.removeAllViews()
    aiHost.addView(row)
    task.set(submission)
    status.text = activity.t(progressText)
    // Clears task only if it still holds this submission, since a retry may have replaced it. Then
    // finishes the submission with the error, or with null on success.
    fun settle(message: String?) {
        if (task.element === submission) task.set(null)
        registry.finish(submission, message)
    }
    // On failure the submission is finished first. An editor still open gets a failure sheet whose
    // retry sends the same payload again. onUpdate registers each job id once and reports queued
    // or generating for it.
    activity.sendAction(action, payload, onFailure = { message ->
        settle(message)
        if (closed.element) return@sendAction
        status.text = ""
        activity.showPromptFailure(message, prompt) {
            MainActivitySubmitAiImageAction(activity, isNew, payload, action, task, draft, closed, aiHost, error, types, spinner, apply, status, resource, frame, name, imageUrl, prompt, progressText).invoke()
        }
    }, onUpdate = { update ->
        if (update.id !in submission.jobs) registry.accepted(submission, setOf(update.id))
        registry.progress(update.id, if (update.status == "queued") "排队中" else "生成中")
    }) { result ->
        settle(null)
        // After settling, a closed editor ignores the result.
        if (closed.element) return@sendAction
        // The image is taken from the first job's result; a missing part yields an empty object.
        val image = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result") ?: JSONObject()
        val url = image.optString("imageUrl")
        // A blank imageUrl yields no draft, and the status asks for a changed prompt.
        if (url.isBlank()) {
            status.text = activity.t("没有生成图片，请修改提示词后重试")
            return@sendAction
        }
        // The draft takes type, name and description from the sent payload. The prompt comes from
        // the result, falling back to the sent prompt.
        val next = MainActivity.ResourcePreviewDraft(
            url, payload.optString("type"), payload.optString("name"), payload.optString("description"), image.optString("prompt", payload.optString("prompt")),
        )
        // The draft goes through the apply cell, so it is shown and recorded like any other draft.
        apply.get<Function1<MainActivity.ResourcePreviewDraft?, *>>().invoke(next)
        // For a new resource still without a name, focus moves to the name.
        if (isNew && name.text.isBlank()) name.requestFocus()
    }
}

/**
 * AI image, confirmed: the prompt is required; the type, name, style and prompt are sent, with the
 * attached files when the box is ticked, and the resource's id once it has one.
 */
internal fun MainActivity.Companion.confirmAiImage(
    error: TextView,
    activity: MainActivity,
    task: Ref.ObjectRef<*>,
    types: List<*>,
    spinner: DradaDexSpinner,
    action: String,
    name: EditText,
    resource: MainActivity.LibraryResource,
    progressText: String,
    draft: Ref.ObjectRef<*>,
    missingPrompt: String,
    useReferences: CheckBox,
    isNew: Boolean,
    apply: Ref.ObjectRef<*>,
    imageUrl: Ref.ObjectRef<*>,
    closed: Ref.BooleanRef,
    aiHost: LinearLayout,
    status: TextView,
    saved: Ref.ObjectRef<*>,
    style: EditText,
    prompt: EditText,
    type: Ref.ObjectRef<*>,
    frame: FrameLayout,
    dialogInterface: DialogInterface?,
    which: Int,
) {
    // Only the positive button acts, and only while open with no submission pending.
    if (which != DialogInterface.BUTTON_POSITIVE || closed.element || task.element != null) return
    val promptField = prompt as ResourcePromptEditText
    // The plain prompt, with the chips, trimmed.
    val promptText = promptField.plainPrompt().trim()
    // A blank prompt shows the error and focuses the prompt; nothing is sent.
    if (promptText.isBlank()) {
        error.text = activity.t(missingPrompt)
        error.visibility = View.VISIBLE
        promptField.requestFocus()
        return
    }
    error.visibility = View.GONE
    // Only ready attachments are sent, and only when the box is ticked.
    val references = if (useReferences.isChecked) promptField.references.filter { it.state == "ready" }.map { it.payload() } else emptyList()
    // The type comes from the spinner position. An out-of-range position, such as -1, falls back
    // to the type cell through getOrNull.
    val payload = JSONObject()
        .put("type", types.getOrNull(spinner.selectedItemPosition) ?: type.element)
        .put("name", name.text.toString().trim())
        .put("style", style.text.toString().trim())
        .put("prompt", promptText)
        .put("references", JSONArray(references))
    // resourceId is added only once the resource has an id, so a new resource that was saved
    // during editing also sends it.
    saved.get<MainActivity.LibraryResource>().id.takeIf(String::isNotBlank)?.let { payload.put("resourceId", it) }
    MainActivitySubmitAiImageAction(activity, isNew, payload, action, task, draft, closed, aiHost, error, types, spinner, apply, status, resource, frame, name, imageUrl, prompt, progressText).invoke()
}

/**
 * Fills the editor from its state: the type, the fields as the resource has them, the attached
 * files as chips, and the image (a draft's, if there is one).
 */
internal fun MainActivity.Companion.libraryResourceFormAction(
    type: Ref.ObjectRef<*>,
    useReferences: CheckBox,
    imageUrl: Ref.ObjectRef<*>,
    title: TextView,
    loaded: Ref.BooleanRef,
    activity: MainActivity,
    stored: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    draft: Ref.ObjectRef<*>,
    prompt: EditText,
    name: EditText,
    saved: Ref.ObjectRef<*>,
    types: List<*>,
    spinner: DradaDexSpinner,
    heading: String,
    task: Ref.ObjectRef<*>,
    form: LinearLayout,
    initial: Map<*, *>,
    aiHost: LinearLayout,
    status: TextView,
    apply: Ref.ObjectRef<*>,
    frame: FrameLayout,
) {
    // loaded stays false during the fill so its writes do not count as edits.
    loaded.element = false
    title.text = heading
    // The current type's position, or 0 when the type is not in the list.
    spinner.setSelection(types.indexOf(type.element).coerceAtLeast(0))
    // Fields go back to their values when the editor opened. Filling again therefore drops any
    // unsaved typing.
    initial.forEach { (field, value) -> (field as EditText).setText(value as String) }
    useReferences.isChecked = resource.useReferences
    // Chips come from stored, the attachments last saved.
    restoreReferences(prompt as ResourcePromptEditText, stored.get())
    // A running submission keeps its row; otherwise the row area is emptied.
    if (task.element == null) aiHost.removeAllViews()
    status.text = ""
    // A held draft is shown again through apply. Otherwise the saved image loads with the saved
    // updatedAt.
    val pending = draft.get<MainActivity.ResourcePreviewDraft?>()
    if (pending != null) {
        apply.get<Function1<MainActivity.ResourcePreviewDraft?, *>>().invoke(pending)
    } else {
        activity.showResourceImage(frame.getChildAt(1) as ImageView, imageUrl.get(), saved.get<MainActivity.LibraryResource>().updatedAt)
    }
    (form.parent as? ScrollView)?.scrollTo(0, 0)
    // A new resource focuses the name, which save requires.
    if (resource.id.isBlank()) name.requestFocus()
}

/**
 * Saves the form (resource.create or resource.update): the name is required; the answer goes to
 * onLibraryResourceResponse, which also lists the attached files on the resource.
 */
internal fun MainActivity.Companion.libraryResourceDialogAction(
    saving: Ref.BooleanRef,
    types: List<*>,
    spinner: DradaDexSpinner,
    name: EditText,
    description: EditText,
    activity: MainActivity,
    prompt: EditText,
    error: TextView,
    resource: MainActivity.LibraryResource,
    useReferences: CheckBox,
    keepCreating: CheckBox,
    stored: Ref.ObjectRef<*>,
    imageUrl: Ref.ObjectRef<*>,
    style: EditText,
    tags: EditText,
    outgoing: Ref.ObjectRef<*>,
    saved: Ref.ObjectRef<*>,
    action: String,
    finished: Ref.ObjectRef<*>,
    base: JSONObject,
    form: LinearLayout,
    status: TextView,
    type: Ref.ObjectRef<*>,
    dialog: Dialog,
    createAnother: Function0<*>,
) {
    // A second save while one is pending is ignored.
    if (saving.element) return
    val resourceName = name.text.toString().trim()
    // A blank name stops the save. The error shows at the top and the name takes focus.
    if (resourceName.isEmpty()) {
        error.text = activity.t("请填写名称")
        error.visibility = View.VISIBLE
        (form.parent as? ScrollView)?.smoothScrollTo(0, 0)
        name.requestFocus()
        return
    }
    error.visibility = View.GONE
    // base is copied through toString, so it stays free of one save's fields for the next save.
    val payload = JSONObject(base.toString())
        .put("type", types.getOrNull(spinner.selectedItemPosition) ?: type.element)
        .put("name", resourceName)
        .put("description", description.text.toString().trim())
        .put("prompt", ((prompt as? ResourcePromptEditText)?.plainPrompt() ?: prompt.text.toString()).trim())
        .put("style", style.text.toString().trim())
        .put("tags", JSONArray(tags.text.split(',', '，').map(String::trim).filter(String::isNotEmpty)))
        .put("imageUrl", imageUrl.element)
        .put("useReferences", useReferences.isChecked)
    // saving is set before the request. Clicks, cancel and a second save are ignored until the
    // answer.
    saving.element = true
    status.text = activity.t("正在保存…")
    // Read now, so a change to the box after pressing save has no effect.
    val anotherAfter = keepCreating.isChecked
    // After the full save: the editor closes, done gets the saved resource, then another editor
    // may open.
    val after: (MainActivity.LibraryResource) -> Unit = { result ->
        dialog.dismiss()
        finished.get<(MainActivity.LibraryResource?) -> Unit>()(result)
        if (anotherAfter) createAnother.invoke()
    }
    // A fresh step counter starting at 0, shared by this callback and the sync callback it may
    // start.
    val answer = MainActivityLibraryResourceResponseCallback(saving, stored, outgoing, activity, resource, "resource.syncReferences", status, form, Ref.IntRef(), saved, dialog as DradaDexDialog, after)
    // On failure the answer gets null, which clears saving and the status. The message then shows
    // at the top of the form.
    activity.sendAction(action, payload, onFailure = { message ->
        answer.invoke(null)
        error.text = message
        error.visibility = View.VISIBLE
        (form.parent as? ScrollView)?.smoothScrollTo(0, 0)
    }) { answer.invoke(it) }
}

/**
 * The answers of a save, step by step: the saved resource, then (when the prompt's attachments
 * differ from the resource's) its references synced; a null answer is a failure already shown.
 */
internal fun MainActivity.Companion.onLibraryResourceResponse(
    saving: Ref.BooleanRef,
    stored: Ref.ObjectRef<*>,
    outgoing: Ref.ObjectRef<*>,
    activity: MainActivity,
    resource: MainActivity.LibraryResource,
    syncAction: String,
    status: TextView,
    form: LinearLayout,
    step: Ref.IntRef,
    saved: Ref.ObjectRef<*>,
    dialog: DradaDexDialog,
    after: Function1<*, *>,
    answer: JSONObject?,
) {
    // Null is a failure already reported, so only saving and the status are reset.
    if (answer == null) {
        saving.element = false
        status.text = ""
        return
    }
    val result = MainActivity.LibraryResource(answer)
    // saved is updated at once, even if the sync below then fails. A later AI request carries the
    // new id.
    saved.set(result)
    // Step 1 is the create or update answer; step 2 is the sync answer.
    step.element += 1
    val wanted = outgoing.get<List<JSONObject>>()
    // Attachments are compared by (id, label) pairs between what was sent and what the server now
    // lists.
    val changed = wanted.map { it.optString("id") to it.optString("label") } != result.references.map { it.optString("id") to it.optString("label") }
    // Sync runs only after step 1 and only on a difference. For example, wanted [(r1, @a)] against
    // an empty result starts a sync, and its answer at step 2 then finishes.
    if (step.element == 1 && changed) {
        val next = MainActivityLibraryResourceResponseCallback(saving, stored, outgoing, activity, resource, syncAction, status, form, step, saved, dialog, after)
        // On sync failure, saving is reset and the message shows at the bottom of the form. The
        // editor stays open, with saved already holding the stored resource.
        activity.sendAction(syncAction, JSONObject().put("resourceId", result.id).put("references", JSONArray(wanted)), onFailure = { message ->
            next.invoke(null)
            status.text = message
            (form.parent as? ScrollView)?.smoothScrollTo(0, form.bottom)
        }) { next.invoke(it) }
        return
    }
    // Finished: saving is cleared, and stored takes the server's attachments, so they stop
    // counting as changed.
    saving.element = false
    stored.set(result.references)
    after.call(result)
}

/**
 * AI 创建角色 in a role's editor: the five fields (a name required) go to role.aiCreate, once at a time
 * (pending holds the request), and the role it makes fills the editor (fill) before this form closes.
 */
internal fun MainActivity.Companion.aiCreateRole(
    nameField: EditText,
    ageField: EditText,
    appearanceField: EditText,
    costumeField: EditText,
    type: Ref.ObjectRef<*>,
    pending: Ref.ObjectRef<*>,
    activity: MainActivity,
    fill: (Any?) -> Any?, personalityField: EditText, form: Dialog, editor: Dialog,
) {
    // A request already pending ignores further taps.
    if (pending.element != null) return
    // The editor's current type is sent with the role fields.
    val payload = JSONObject().put("type", type.element)
    listOf("name" to nameField, "age" to ageField, "appearance" to appearanceField, "costume" to costumeField, "personality" to personalityField).forEach { (key, field) -> payload.put(key, field.text.toString().trim()) }
    // A blank name stops the request with a message.
    if (payload.optString("name").isBlank()) return activity.showMessage(activity.t("请填写角色名"))
    pending.set(payload)
    // Failure clears pending so the user can try again.
    activity.sendAction("role.aiCreate", payload, onFailure = { pending.set(null); activity.showMessage(it) }) { result ->
        pending.set(null)
        val role = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result")
        // The editor is filled and the form closed only when a role came back and the editor still
        // shows. Otherwise the form stays open.
        if (role != null && editor.isShowing) { fill(role); form.dismiss() }
    }
}
