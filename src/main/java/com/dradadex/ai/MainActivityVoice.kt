package com.dradadex.ai

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import java.util.UUID
import java.util.WeakHashMap
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/*
 * A role's voice: the resource editor's voice section (roles only) opens ResourceVoiceEditor, which
 * records or imports up to three reading segments, picks the speech language and dialect
 * (SpeechSelectorSearchWatcher, renderSpeechSelector) and previews the speech (resource.speechPreview).
 * Its result goes to ResourceVoiceChosenLambda (onResourceVoiceChosen), which uploads new audio
 * (resource.uploadVoice) and binds the voice to a saved resource at once (resource.update); the form
 * (MainActivityVoiceChosenCallback, showChosenVoice) shows it and sends it with the resource when it is saved.
 */

private const val PREVIEW = "resource.speechPreview"
private val voiceEditors = WeakHashMap<MainActivity, ResourceVoiceEditor>()
private val microphoneRequests = WeakHashMap<MainActivity, (Boolean) -> Unit>()

/** The voice a resource keeps ({url, fileName, authorized, segmentRanges}) as the editor takes it. */
internal fun resourceVoice(json: JSONObject) = ResourceVoiceSelection(
    JSONObject().put("url", json.optString("url")).put("fileName", json.optString("fileName")),
    authorized = json.optBoolean("authorized"),
    segmentRanges = json.optJSONArray("segmentRanges")?.let { List(it.length(), it::getJSONObject) }.orEmpty(),
)

/** The voice as the resource keeps it; empty when there is none. Its audio must be uploaded already. */
private fun voiceJson(voice: ResourceVoiceSelection) = if (!voice.hasVoice) JSONObject() else JSONObject()
    .put("url", voice.reference.optString("url")).put("fileName", voice.name)
    .put("authorized", voice.authorized).put("segmentRanges", JSONArray(voice.segmentRanges))

/** The resource's metadata with the speech settings in it. */
private fun speechMetadata(resource: MainActivity.LibraryResource, settings: ResourceSpeechSettings) =
    JSONObject(resource.metadata.toString()).also { metadata -> settings.payload().let { speech -> speech.keys().forEach { metadata.put(it, speech.get(it)) } } }

/** What the voice section shows: the language, a Chinese dialect, and the voice's name. */
internal fun Context.voiceSummary(settings: ResourceSpeechSettings, voice: ResourceVoiceSelection) =
    (listOf(settings.languageTitle) + listOfNotNull(settings.localizedChineseDialect.takeIf { settings.isChinese }) +
        (voice.name.takeIf { voice.hasVoice } ?: t("未设置声音参考"))).joinToString(" · ")

/** Opens the voice editor for a role; done gets the speech settings and the voice when it is done. */
internal fun MainActivity.openVoiceEditor(
    roleName: String,
    settings: ResourceSpeechSettings,
    voice: ResourceVoiceSelection,
    done: (ResourceSpeechSettings, ResourceVoiceSelection) -> Unit,
) {
    val editor = ResourceVoiceEditor(
        this, roleName, settings, voice, File(cacheDir, "voice-editor-${UUID.randomUUID()}"), ::backendAbsoluteUrl,
        { title, options, selected, allowsCustom, onSelect -> openSpeechSelector(title, options, selected, allowsCustom, onSelect) },
        ::pickVoiceFile, ::requestMicrophone, ::previewSpeech, done,
    ) { voiceEditors.remove(this) }
    voiceEditors[this] = editor
    editor.show()
}

/** Recording and playback stop when the app leaves the screen. */
internal fun MainActivity.suspendVoiceEditor() {
    voiceEditors[this]?.suspendAudio()
}

/** Asks for the microphone unless it is allowed; granted gets the answer. */
private fun MainActivity.requestMicrophone(granted: (Boolean) -> Unit) {
    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) return granted(true)
    microphoneRequests[this] = granted
    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), MainActivity.MICROPHONE_REQUEST)
}

internal fun MainActivity.microphoneAnswered(results: IntArray) {
    microphoneRequests.remove(this)?.invoke(results.firstOrNull() == PackageManager.PERMISSION_GRANTED)
}

/** Picks an audio file; done gets it as a draft, or null. */
private fun MainActivity.pickVoiceFile(done: (MainActivity.ResourceReferenceDraft?) -> Unit) = pickContent("audio/*") { uri ->
    if (uri == null) return@pickContent done(null)
    val name = displayName(uri)
    val mimeType = contentResolver.getType(uri) ?: "audio/mp4"
    thread {
        val bytes = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()?.takeIf { it.isNotEmpty() }
        runOnUiThread {
            if (bytes == null) showMessage(t("声音读取失败"))
            done(bytes?.let { MainActivity.ResourceReferenceDraft(name, mimeType, it.size, "sound", Base64.encodeToString(it, Base64.NO_WRAP)) })
        }
    }
}

/** The voice with its new audio uploaded (resource.uploadVoice): a reference {url, fileName} instead of the draft. */
private fun MainActivity.uploadVoice(voice: ResourceVoiceSelection, onFailure: (String) -> Unit, done: (ResourceVoiceSelection) -> Unit) {
    val draft = voice.draft ?: return done(voice)
    val payload = JSONObject().put("fileName", draft.fileName).put("mimeType", draft.mimeType).put("dataBase64", draft.dataBase64)
    sendAction("resource.uploadVoice", payload, onFailure) { result ->
        done(voice.copy(reference = JSONObject().put("url", result.optString("url")).put("fileName", voice.name), draft = null, segmentDrafts = emptyMap()))
    }
}

/** Speaks the first reading text with the settings and the voice (resource.speechPreview), and plays it. */
private fun MainActivity.previewSpeech(settings: ResourceSpeechSettings, voice: ResourceVoiceSelection) {
    if (!AiGenerationActions.available(PREVIEW, bootstrap)) return showMessage(t("配音试听暂不可用"))
    showMessage(t("正在生成配音试听…"))
    uploadVoice(voice, ::showMessage) { uploaded ->
        val payload = settings.payload().put("text", settings.readingSegments.first()).put("voice", voiceJson(uploaded))
        sendAction(PREVIEW, payload) { result ->
            val url = result.optJSONArray("jobs")?.optJSONObject(0)?.optJSONObject("result")?.optString("audioUrl").orEmpty()
            if (url.isBlank()) return@sendAction showMessage(t("没有生成配音试听，请重试"))
            val player = MediaPlayer()
            runCatching {
                player.setDataSource(backendAbsoluteUrl(url))
                player.setOnPreparedListener { it.start() }
                player.setOnCompletionListener { it.release() }
                player.setOnErrorListener { _, _, _ -> player.release(); showMessage(t("声音播放失败，请重试")); true }
                player.prepareAsync()
            }.onFailure { player.release(); showMessage(t("声音播放失败，请重试")) }
        }
    }
}

/** A searchable list of the options (code to title); with allowsCustom, the typed text can be chosen too. */
private fun MainActivity.openSpeechSelector(
    title: String,
    options: List<Pair<String, String>>,
    selected: String,
    allowsCustom: Boolean,
    onSelect: (String) -> Unit,
) {
    val dialog = DradaDexDialog(this)
    val search = input("搜索", "")
    val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    val custom = SupportUi.label(this, "", 15f, Theme.gold).apply { setPadding(0, dp(12), 0, dp(12)) }
    val watcher = SpeechSelectorSearchWatcher(search, allowsCustom, options, selected, list, custom, this, dialog, onSelect)
    search.addTextChangedListener(watcher)
    dialog.setContentView(LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(20), dp(20), dp(20), dp(12))
        background = SupportUi.shape(context, Theme.surface, 16)
        addView(SupportUi.label(context, title, 18f, Theme.text))
        addView(search)
        addView(custom)
        addView(ScrollView(context).apply { addView(list) }, LinearLayout.LayoutParams(MATCH_PARENT, dp(360)))
    })
    watcher.onTextChanged(search.text, 0, 0, 0)
    dialog.show()
    list.post(MainActivityScrollToSelectedSpeechOptionAction(dialog, options, list, list.parent as FrameLayout, this))
}

/**
 * The voice editor is done, from the resource editor dialog: new audio is uploaded; a saved resource
 * gets the voice at once (resource.update) and the library is told; a new one keeps it in the form
 * to be saved with it. It is handed the dialog's shared state and reads only the cells named here.
 */
internal fun MainActivity.Companion.onResourceVoiceChosen(
    dialog: DradaDexDialog,
    saved: Ref.ObjectRef<*>,
    finished: Ref.ObjectRef<*>,
    form: Ref.ObjectRef<*>,
    confirm: Ref.ObjectRef<*>,
    cancel: Ref.ObjectRef<*>,
    activity: MainActivity,
    task: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    imageUrl: Ref.ObjectRef<*>,
    closed: Ref.BooleanRef,
    draft: Ref.ObjectRef<*>,
    saving: Ref.BooleanRef,
    deleting: Ref.BooleanRef,
    settings: ResourceSpeechSettings,
    selection: ResourceVoiceSelection,
) {
    if (closed.element || saving.element || deleting.element) return
    val show = form.get<(Any?, Any?) -> Any?>()
    val current = saved.get<MainActivity.LibraryResource>()
    saving.element = true
    val failed = { message: String -> saving.element = false; activity.showMessage(message) }
    activity.uploadVoice(selection, failed) { voice ->
        if (current.id.isBlank()) {
            saving.element = false
            show(settings, voice)
            return@uploadVoice
        }
        val payload = JSONObject().put("id", current.id).put("voice", voiceJson(voice)).put("metadata", speechMetadata(current, settings))
        activity.sendAction("resource.update", payload, onFailure = failed) { json ->
            saving.element = false
            val result = MainActivity.LibraryResource(json)
            saved.set(result)
            show(settings, voice)
            finished.get<(MainActivity.LibraryResource?) -> Unit>()(result)
            activity.showMessage(activity.t("角色配音已保存"))
        }
    }
}

/**
 * The form takes a voice: it keeps the settings and the (uploaded) voice, puts them in the payload
 * it saves the resource with, and shows them in the voice section. It is handed the form's state
 * and reads only the cells named here.
 */
internal fun MainActivity.Companion.showChosenVoice(
    voice: Ref.ObjectRef<*>,
    speech: Ref.ObjectRef<*>,
    useReferences: CheckBox,
    summary: TextView,
    activity: MainActivity,
    base: Ref.ObjectRef<*>,
    form: LinearLayout,
    initial: Map<*, *>,
    loaded: Ref.BooleanRef,
    aiHost: LinearLayout,
    status: TextView,
    types: List<*>,
    spinner: DradaDexSpinner,
    saved: Ref.ObjectRef<*>,
    stored: Ref.ObjectRef<*>,
    imageUrl: Ref.ObjectRef<*>,
    resource: MainActivity.LibraryResource,
    frame: FrameLayout,
    name: EditText,
    draft: Ref.ObjectRef<*>,
    prompt: EditText,
    heading: String,
    settings: ResourceSpeechSettings,
    selection: ResourceVoiceSelection,
) {
    voice.set(selection)
    speech.set(settings)
    base.get<JSONObject>().put("voice", voiceJson(selection)).put("metadata", speechMetadata(saved.get(), settings))
    summary.text = activity.voiceSummary(settings, selection)
}

/** Lists the options whose code or title has the search text; the typed text itself when custom values are allowed. */
internal fun MainActivity.Companion.renderSpeechSelector(
    search: EditText,
    allowsCustom: Boolean,
    options: List<Pair<String, String>>,
    selected: String,
    list: LinearLayout,
    custom: TextView,
    activity: MainActivity,
    dialog: DradaDexDialog,
    onSelect: (String) -> Unit,
) {
    val query = search.text.toString().trim()
    list.removeAllViews()
    val choice = cell(selected)
    val pick: (Any?) -> Any? = { code -> dialog.dismiss(); onSelect(code as String) }
    options.forEachIndexed { index, (code, title) ->
        if (!title.contains(query, true) && !code.contains(query, true)) return@forEachIndexed
        list.addView(TextView(activity).apply {
            text = title
            textSize = 15f
            isSelected = code == selected
            setTextColor(if (isSelected) Theme.gold else Theme.text)
            setPadding(0, activity.dp(12), 0, activity.dp(12))
            setOnClickListener(MainActivitySpeechOptionClickListener(choice, title, this, pick, options, index, activity))
        })
    }
    val offered = allowsCustom && query.isNotEmpty() && options.none { it.first == query || it.second == query }
    custom.visibility = if (offered) View.VISIBLE else View.GONE
    custom.text = activity.t("使用“%1”").replace("%1", query)
    custom.setOnClickListener(MainActivityTypedSpeechValueClickListener(choice, query, custom, pick, options, -1, activity))
    if (list.childCount == 0 && !offered) list.addView(SupportUi.label(activity, "没有匹配的选项", 14f, Theme.text3))
}

internal fun MainActivity.Companion.pickTypedSpeechValue(
    selection: Ref.ObjectRef<*>,
    typed: String,
    customRow: TextView,
    onPick: Function1<*, *>,
    options: List<*>,
    index: Int,
    activity: MainActivity,
    view: View,
): Unit = pickRow(selection, options.getOrNull(index), typed, customRow) { onPick.call(it) }

internal fun MainActivity.Companion.scrollToSelectedSpeechOption(
    dialog: DradaDexDialog,
    options: List<*>,
    optionList: View,
    scroller: FrameLayout,
    activity: MainActivity,
) {
    if (!dialog.isShowing || options.isEmpty()) return
    val row = (optionList as? ViewGroup)?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { it.isSelected } } ?: return
    scroller.scrollTo(0, row.top)
}

/**
 * A single-choice picker's row is chosen (pickSpeechOption, and the typed-value row through
 * pickTypedSpeechValue): the selection cell takes the option's code (an option is a
 * code-to-title pair; outside the options, the row's own text), the row is marked, the callback gets it.
 */
private fun pickRow(selection: Ref.ObjectRef<*>, option: Any?, text: String, row: TextView, onPick: (Any?) -> Any?) {
    val value = (option as? Pair<*, *>)?.first ?: text
    selection.set(value)
    (row.parent as? ViewGroup)?.let { list -> (0 until list.childCount).map(list::getChildAt) }?.forEach { (it as? TextView)?.takeIf { it.isSelected }?.run { isSelected = false; setTextColor(Theme.text) } }
    row.isSelected = true
    row.setTextColor(Theme.gold)
    onPick(value)
}

internal fun MainActivity.Companion.pickSpeechOption(
    selection: Ref.ObjectRef<*>,
    title: String,
    row: TextView,
    onPick: (Any?) -> Any?, options: List<*>, index: Int, activity: MainActivity, view: View,
): Unit = pickRow(selection, options.getOrNull(index), title, row, onPick)
