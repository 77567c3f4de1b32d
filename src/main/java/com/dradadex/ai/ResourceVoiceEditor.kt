/*
 * Runs a full-screen dialog for editing a role's voice reference: language and dialect, then three
 * reading segments that are each filled by recording, upload or trimming and are merged into one
 * reference on completion. Every main-thread action claims a new `generation` value and sets
 * `busy`, and background threads or the shared executor post their results back through `handler`.
 * Those posts are dropped once the dialog is closed or the generation has moved on. Each slot's
 * state is kept in three parallel lists, mirrored for the selected slot by `voice`, `localAudio`
 * and `audioDurationMillis`. Dismissal cancels tracked exports, releases the recorder and deletes
 * the working directory.
 */
package com.dradadex.ai

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.common.audio.SonicAudioProcessor
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.max

/**
 * Connects one Media3 export to the worker thread that waits in exportAudio. Both callbacks
 * unregister the transformer from `editor.exports` and count the latch down. `currentTransformer`
 * is a lambda rather than a value because exportAudio creates this listener before the transformer
 * exists, so the transformer is looked up when the callback fires.
 */
private class ResourceVoiceExportListener(
    private val editor: ResourceVoiceEditor,
    private val latch: CountDownLatch,
    private val setFailure: (Throwable?) -> Unit,
    private val currentTransformer: () -> Transformer?
) : Transformer.Listener {
    /**
     * The failure must be cleared here. exportAudio seeds it with a cancellation error, so without
     * this call even a finished export would make the waiting caller throw.
     */
    override fun onCompleted(composition: Composition, result: ExportResult) {
        currentTransformer()?.let { editor.exports.remove(it) }
        setFailure(null)
        latch.countDown()
    }
    override fun onError(
        composition: Composition,
        result: ExportResult,
        exception: ExportException
    ) {
        // The transformer is read once, so that the removal and the cancel act on the same
        // instance.
        val failed = currentTransformer()
        failed?.let { editor.exports.remove(it) }
        failed?.cancel()
        setFailure(exception)
        latch.countDown()
    }
}

/**
 * Updates the elapsed time, and feeds the waveform the recorder's level (its peak since the last
 * tick, out of 32,767), every 250 ms while recording. It stops rescheduling itself once the
 * dialog is gone or the recorder is cleared.
 */
private class ResourceVoiceTick(
    private val editor: ResourceVoiceEditor
) : Runnable {
    override fun run() {
        if (!editor.isShowing || editor.recorder == null) return
        // recordingStartedAt is the clock reading taken right after MediaRecorder.start on the
        // executor, so the displayed time excludes permission and prepare delays.
        editor.capture.elapsedMillis = (SystemClock.elapsedRealtime() - editor.recordingStartedAt).toInt()
        editor.recorder?.let { editor.capture.waveform.append(it.maxAmplitude / 32_767f) }
        editor.handler.postDelayed(this, 250)
    }
}

/**
 * Used as the rename row of editMenu. That row dismisses the menu first and then invokes this,
 * which reaches the editor's rename sheet.
 */
private class ResourceVoiceEditMenuRename(
    private val editor: ResourceVoiceEditor
) : () -> Unit {
    override fun invoke() {
        editor.rename()
    }
}

/**
 * Used as the delete row of editMenu. It opens the removal confirmation for the segment that is
 * currently selected.
 */
private class ResourceVoiceEditMenuDelete(
    private val editor: ResourceVoiceEditor
) : () -> Unit {
    override fun invoke() {
        editor.confirmRemoval()
    }
}

/**
 * This single background thread is shared at top level by every editor instance. Recorder start,
 * stop and release, and dismissal cleanup therefore run strictly in submission order. A directory
 * deletion queued at dismissal runs only after any recorder job that was queued earlier.
 */
private val voiceCaptureExecutor = Executors.newSingleThreadExecutor()

/**
 * The host supplies the callbacks. `select` receives a title, the option pairs, the current value
 * and a flag, and its callback gets the chosen value. `pick` reports a draft or null. `microphone`
 * reports whether permission was granted. `preview` and `onComplete` receive the settings plus the
 * assembled voice. `onClosed` runs from the dismiss listener.
 */
internal class ResourceVoiceEditor(
    context: Context,
    private val roleName: String,
    private var settings: ResourceSpeechSettings,
    private var voice: ResourceVoiceSelection,
    private val directory: File,
    private val absoluteUrl: (String) -> String,
    private val select: (String, List<Pair<String, String>>, String, Boolean, (String) -> Unit) -> Unit,
    private val pick: ((MainActivity.ResourceReferenceDraft?) -> Unit) -> Unit,
    private val microphone: ((Boolean) -> Unit) -> Unit,
    private val preview: (ResourceSpeechSettings, ResourceVoiceSelection) -> Unit,
    private val onComplete: (ResourceSpeechSettings, ResourceVoiceSelection) -> Unit,
    private val onClosed: () -> Unit
) : DradaDexDialog(context, if (Theme.isLight) R.style.AppThemeLight else R.style.AppTheme) {
    // Every state change made by background work is funnelled through this main-looper handler, so
    // fields such as generation and busy are only written on the main thread.
    internal val handler = Handler(Looper.getMainLooper())
    // Holds running exports and the latch each worker is waiting on. Dismissal cancels every entry
    // and counts every latch down, so waiting threads wake immediately instead of sitting out the
    // 90-second timeout.
    internal val exports = mutableMapOf<Transformer, CountDownLatch>()
    private val match = ViewGroup.LayoutParams.MATCH_PARENT
    private val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
    private val column = LinearLayout(context)
    private lateinit var languageRow: LinearLayout
    private lateinit var languageValue: TextView
    private lateinit var dialectRow: LinearLayout
    private lateinit var dialectValue: TextView
    private val readingSteps = mutableListOf<TextView>()
    // The record, upload and preview buttons, the waveform, the status line and the elapsed timer
    // all live in this controls view; the waveform and status getters below are shortcuts into it.
    internal val capture = ResourceVoiceCaptureControls(context)
    private val waveform get() = capture.waveform
    private val status get() = capture.status
    private val notice = text("", 13f, Theme.text2)
    private val reading = text("", 14f, Theme.text)
    private val readingHint = text("", 12f, Theme.text2)
    private val actions = LinearLayout(context)
    private val playIcon = ImageView(context)
    private val consent = CheckBox(context)
    private val consentRow = LinearLayout(context)
    private val audioName = text("", 14f, Theme.text)
    private val audioSummary = text("", 12f, Theme.text2)
    // Ignored while busy or recording. assembleVoice may finish asynchronously, so the dialog is
    // dismissed only after onComplete has received the result.
    private val done = command("完成", strong = true) {
        if (busy || recorder != null) return@command
        assembleVoice {
            onComplete(settings, it)
            dismiss()
        }
    }
    private val trim = LinearLayout(context)
    private val trimLabel = text("", 13f, Theme.text2)
    private val startSlider = SeekBar(context)
    private val endSlider = SeekBar(context)
    // Snapshot of the incoming selection. It is returned unchanged when nothing was edited, it is
    // the source for restoring segments, and it is the base that assembleVoice replaces.
    private val originalVoice = voice
    // Backs the consent checkbox. The checkbox listener writes this value, refresh writes it back
    // to the box, and assembleVoice copies it into the result.
    private var voiceAuthorized = originalVoice.authorized
    // Shown only after a restore has failed. It reruns the whole restore from originalVoice.
    private val retryReading = command("重新读取录音", strong = false) {
        prepareSegments()
    }
    // One slot per reading segment, indexed 0 to 2, in the same positions as segmentFiles and
    // segmentDurations.
    private val segmentVoices = MutableList(3) {
        ResourceVoiceSelection()
    }
    // A null entry means there is no decoded local copy, so that slot's audio must be fetched from
    // its reference URL before it is trimmed or merged.
    private val segmentFiles = MutableList<File?>(3) { null }
    private val segmentDurations = MutableList(3) { 0 }
    // The reading text stored with each segment range. Values come from the saved ranges when
    // present, and are reset to the current settings text whenever a slot gets new audio.
    private val segmentTexts = settings.readingSegments.toMutableList()
    private var readingIndex = 0
    // Non-null only after a start has been handed to the main thread. Most guards treat `recorder
    // != null` as "recording in progress".
    internal var recorder: MediaRecorder? = null
    private var recordingFile: File? = null
    // Non-null while a start is pending. Setting its flag to true tells every later stage of that
    // start to abandon and release the recorder.
    private var recordingAttempt: AtomicBoolean? = null
    private var recordingTimeout: Runnable? = null
    internal var recordingStartedAt = 0L
    // Token for stale results. For example, prepareDraft captures 4, the user then switches
    // segment and the value becomes 5, and prepareDraft's post sees 4 != 5 and discards its
    // result.
    private var generation = 0
    // While false, assembleVoice returns originalVoice with only the authorization updated, so an
    // untouched reference is never re-encoded.
    private var segmentsEdited = false
    // Set when prepareSegments fails. refresh then disables recording, upload, preview and segment
    // switching until a retry succeeds.
    private var restoreFailed = false
    private var busy = false
    private var localAudio: File? = null
    private var player: MediaPlayer? = null
    // Length measured by MediaExtractor for the trim sliders. It is kept apart from
    // audioDurationMillis, which comes from validateAudio's metadata reading.
    private var durationMillis = 0
    private var audioDurationMillis = 0
    private val tick = ResourceVoiceTick(this)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Slots are seeded in order of preference: stored per-segment drafts, then saved ranges,
        // then the whole voice in slot 0. Indices outside 0..2 are ignored.
        if (voice.segmentDrafts.isNotEmpty()) {
            voice.segmentDrafts.forEach { (index, draft) ->
                if (index in segmentVoices.indices) {
                    segmentVoices[index] = ResourceVoiceSelection().replace(draft)
                }
            }
        } else if (voice.segmentRanges.isNotEmpty()) {
            voice.segmentRanges.forEach { segment ->
                val index = segment.optInt("index", -1)
                if (index in segmentVoices.indices) {
                    // This placeholder carries only a name and the shared reference URL.
                    // prepareSegments later replaces it with audio clipped from that URL.
                    segmentVoices[index] = ResourceVoiceSelection(
                        JSONObject()
                            .put("fileName", segment.optString("name", segmentRecordingTitle(index)))
                            .put("url", voice.reference.optString("url"))
                    )
                }
            }
        } else {
            segmentVoices[0] = voice
        }
        // Saved ranges override the default reading text for their slot, even when the audio came
        // from segmentDrafts.
        voice.segmentRanges.forEach { segment ->
            val index = segment.optInt("index", -1)
            if (index in segmentTexts.indices && segment.has("text")) {
                segmentTexts[index] = segment.optString("text")
            }
        }
        // readingIndex starts at 0. refresh's storeSegment writes `voice` back into slot 0, so
        // `voice` must point at that slot before the first refresh.
        this.voice = segmentVoices[0]
        // Every downloaded, decoded, recorded, clipped and trimmed file goes into this directory,
        // and dismissal deletes the whole directory.
        directory.mkdirs()
        build()
        // cancelRecordingStart runs first so a pending start abandons itself. The generation bump
        // discards every in-flight post. The recorder is cleared before stopping, so the tick ends
        // and no guard treats the dialog as recording.
        setOnDismissListener {
            cancelRecordingStart()
            generation++
            handler.removeCallbacks(tick)
            val active = recorder
            recorder = null
            stopPlayback()
            // The loop iterates a snapshot and then clears the map. Counting each latch down
            // releases the worker blocked in exportAudio's await.
            exports.toMap().forEach { (transformer, latch) ->
                transformer.cancel()
                latch.countDown()
            }
            exports.clear()
            onClosed()
            // Stop and release can block, so they run on the shared executor together with the
            // directory deletion. That job runs after any recorder job queued earlier.
            voiceCaptureExecutor.execute {
                active?.let {
                    runCatching { it.stop() }
                    runCatching { it.release() }
                }
                directory.deleteRecursively()
            }
        }
    }

    // After the base show, the window is stretched to full screen with theme-coloured system bars.
    // The segments are then loaded, which may go on in the background.
    override fun show() {
        super.show()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Theme.background))
            setLayout(match, match)
            setGravity(Gravity.CENTER)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            @Suppress("DEPRECATION")
            statusBarColor = Theme.background
            @Suppress("DEPRECATION")
            navigationBarColor = Theme.background
            // In the light theme the light status-bar and navigation-bar flags are added so bar
            // icons are drawn dark. Otherwise both flags are masked off.
            decorView.systemUiVisibility = if (Theme.isLight) {
                decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                decorView.systemUiVisibility and
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
            }
        }
        refresh()
        // Originals saved with segments restore all three slots. Otherwise only the current draft
        // is decoded, and prepareDraft returns at once when the voice has no inline draft.
        if (originalVoice.segmentDrafts.isNotEmpty() || originalVoice.segmentRanges.isNotEmpty()) {
            prepareSegments()
        } else {
            prepareDraft()
        }
    }

    // Stops both recording and playback. stopRecording keeps its default of saving, so audio
    // captured so far is imported if it is long enough.
    fun suspendAudio() {
        stopRecording()
        stopPlayback()
    }

    // Converts dp to pixels, truncating. For example, at density 2.75, dp(48) = 132.
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    private fun localize(value: String) = dradaDexLocalized(context, value)

    private fun message(value: String) = dradaDexUserVisibleMessage(context, value)

    private fun text(value: String, size: Float, color: Int) = rawText(localize(value), size, color)

    private fun rawText(value: String, size: Float, color: Int) = TextView(context).apply {
        text = value
        textSize = size
        setTextColor(color)
        includeFontPadding = false
    }

    // Inserts the 1-based segment number, so index 0 fills "%1" with "1".
    private fun segmentTitle(index: Int) = localize("第 %1 段")
        .replace("%1", (index + 1).toString())

    private fun segmentRecordingTitle(index: Int) = listOf(
        segmentTitle(index),
        localize("录音")
    ).joinToString(" · ")

    private fun background(color: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(8).toFloat()
    }

    // A strong command gets a gold rounded background with onAction text; otherwise it is plain
    // gold text. Every command keeps a minimum height of 48 dp.
    private fun command(title: String, strong: Boolean = false, action: () -> Unit) = text(
        title,
        15f,
        if (strong) Theme.onAction else Theme.gold
    ).apply {
        gravity = Gravity.CENTER
        minimumHeight = dp(48)
        setPadding(dp(12), dp(12), dp(12), dp(12))
        isClickable = true
        isFocusable = true
        if (strong) background = background(Theme.gold)
        setOnClickListener { action() }
    }

    private fun icon(kind: SheetActionIconKind, title: String, action: () -> Unit) =
        FrameLayout(context).apply {
        minimumWidth = dp(48)
        minimumHeight = dp(48)
        contentDescription = localize(title)
        isClickable = true
        isFocusable = true
        addView(
            SheetActionIconView(context, kind, Theme.gold),
            FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER)
        )
        setOnClickListener { action() }
    }

    // Returns the row and its value label so callers can attach a click handler and update the
    // value separately.
    private fun setting(title: String, kind: SheetActionIconKind): Pair<LinearLayout, TextView> {
        val value = text("", 14f, Theme.gold).apply {
            gravity = Gravity.END
            maxWidth = dp(144)
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(56)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            background = background(Theme.alpha(Theme.foreground, 0.035f))
            addView(
                SheetActionIconView(context, kind, Theme.text2),
                LinearLayout.LayoutParams(dp(16), dp(16)).apply {
                    rightMargin = dp(10)
                }
            )
            addView(
                text(title, 14f, Theme.text2),
                LinearLayout.LayoutParams(0, wrap, 1f).apply { rightMargin = dp(10) }
            )
            addView(value, LinearLayout.LayoutParams(wrap, wrap).apply { rightMargin = dp(10) })
            addView(
                ChevronIconView(context, ChevronDirection.DOWN, Theme.text3),
                LinearLayout.LayoutParams(dp(12), dp(12))
            )
            // The value's width limit is recomputed only when the row width changes, to 45% of
            // that width. For example, an 800 px row limits the value to 360 px, replacing the
            // initial 144 dp.
            addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
                if (right - left != oldRight - oldLeft) value.maxWidth = ((right - left) * 0.45f).toInt()
            }
        }
        return row to value
    }

    // Assembles the header, a scrolling column of settings and capture controls, and a fixed done
    // button. Views created as fields are placed here exactly once, from init.
    private fun build() {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.background)
            setPadding(0, dp(12), 0, dp(12))
            // The top and bottom padding become the system-bar insets plus 12 dp, because the
            // window is drawn behind the bars.
            setOnApplyWindowInsetsListener { view, insets ->
                view.setPadding(
                    0,
                    insets.systemWindowInsetTop + dp(12),
                    0,
                    insets.systemWindowInsetBottom + dp(12)
                )
                insets
            }
        }
        root.addView(
            LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(12), 0, dp(20), 0)
                addView(
                    FrameLayout(context).apply {
                        contentDescription = localize("返回资源详情")
                        isClickable = true
                        isFocusable = true
                        addView(
                            ChevronIconView(context, ChevronDirection.LEFT, Theme.text2),
                            FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER)
                        )
                        setOnClickListener { dismiss() }
                    },
                    LinearLayout.LayoutParams(dp(48), dp(48))
                )
                addView(
                    text("角色配音", 22f, Theme.text).apply {
                        typeface = Typeface.DEFAULT_BOLD
                    },
                    LinearLayout.LayoutParams(0, wrap, 1f)
                )
            }
        )
        // Appends to the scrolling column with full width and a top margin given in dp.
        fun add(view: View, top: Int, height: Int = wrap) {
            column.addView(
                view,
                LinearLayout.LayoutParams(match, height).apply { topMargin = dp(top) }
            )
        }
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(dp(20), 0, dp(20), dp(20))
        add(rawText(roleName, 13f, Theme.text2), 8)

        val language = setting("配音语言", SheetActionIconKind.GLOBE)
        languageRow = language.first
        languageValue = language.second
        val dialect = setting("方言 / 口音", SheetActionIconKind.SOUND)
        dialectRow = dialect.first
        dialectValue = dialect.second
        // Whenever settings.isChinese is true, zh-CN is passed as the current value, so every
        // Chinese variant is presented as that one option. The chosen code replaces the language
        // and triggers refresh.
        languageRow.setOnClickListener {
            select(
                "配音语言",
                ResourceSpeechSettings.localizedLanguages,
                if (settings.isChinese) "zh-CN" else settings.language,
                false
            ) {
                settings = settings.copy(language = it)
                refresh()
            }
        }
        // Uses the same chooser, but with the flag set to true and the current Chinese dialect as
        // the value. The row itself is visible only for Chinese settings.
        dialectRow.setOnClickListener {
            select(
                "方言与地方口音",
                ResourceSpeechSettings.localizedDialects,
                settings.chineseDialect,
                true
            ) {
                settings = settings.copy(chineseDialect = it)
                refresh()
            }
        }
        add(languageRow, 12)
        add(dialectRow, 8)

        add(
            text("声音参考", 16f, Theme.text).apply { typeface = Typeface.DEFAULT_BOLD },
            24
        )
        add(notice, 8)
        add(text("朗读参考", 14f, Theme.text), 12)
        add(readingHint, 8)
        val stepRow = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = background(Theme.alpha(Theme.foreground, 0.035f))
            // Three step buttons, added to readingSteps in segment order so their list index
            // equals the slot index. refreshReading rewrites their labels.
            for (index in 0 until 3) {
                val view = command(
                    "${segmentTitle(index)}\n${localize("未录音")}",
                    strong = false
                ) { selectSegment(index) }.apply {
                    textSize = 13f
                    minimumHeight = dp(60)
                }
                readingSteps += view
                addView(
                    view,
                    LinearLayout.LayoutParams(0, wrap, 1f).apply {
                        if (index > 0) leftMargin = dp(8)
                    }
                )
            }
        }
        add(stepRow, 8)
        add(reading, 8)
        capture.record.setOnClickListener { toggleRecording() }
        // A picked file goes through prepareDraft with accept=true, which replaces the current
        // slot and marks the voice edited. A null pick, or a pick that arrives after closing, is
        // ignored.
        capture.upload.setOnClickListener {
            if (busy || recorder != null) return@setOnClickListener
            stopPlayback()
            pick { selected ->
                if (isShowing && selected != null) prepareDraft(selected, accept = true)
            }
        }
        capture.preview.setOnClickListener {
            if (busy || recorder != null) return@setOnClickListener
            // `&&` binds tighter than `||`. Preview is refused when the reference is unavailable,
            // or when it is required and no slot has audio.
            if (settings.referenceRequirement == "unavailable" ||
                settings.referenceRequirement == "required" &&
                segmentVoices.none { it.hasVoice }
            ) {
                status.text = settings.referenceNotice
                return@setOnClickListener
            }
            stopPlayback()
            // assembleVoice may merge segments in the background before preview receives the
            // draft. When nothing has been edited it hands back the original voice directly.
            assembleVoice { draft -> preview(settings, draft) }
        }
        add(capture, 24)

        actions.gravity = Gravity.CENTER_VERTICAL
        actions.addView(
            FrameLayout(context).apply {
                contentDescription = localize("回放声音")
                isClickable = true
                isFocusable = true
                background = RippleDrawable(
                    ColorStateList.valueOf(Theme.alpha(Theme.foreground, 0.125f)),
                    background(Theme.alpha(Theme.foreground, 0.060f)),
                    null
                )
                playIcon.setImageResource(R.drawable.voice_ic_play)
                playIcon.imageTintList = ColorStateList.valueOf(Theme.text2)
                addView(playIcon, FrameLayout.LayoutParams(dp(18), dp(18), Gravity.CENTER))
                setOnClickListener { togglePlayback() }
            },
            LinearLayout.LayoutParams(dp(48), dp(48))
        )
        actions.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(audioName)
                addView(
                    audioSummary,
                    LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(5) }
                )
            },
            LinearLayout.LayoutParams(0, wrap, 1f).apply {
                leftMargin = dp(12)
                rightMargin = dp(12)
            }
        )
        actions.addView(
            FrameLayout(context).apply {
                contentDescription = localize("编辑当前段录音")
                isClickable = true
                isFocusable = true
                background = RippleDrawable(
                    ColorStateList.valueOf(Theme.alpha(Theme.foreground, 0.125f)),
                    ColorDrawable(Color.TRANSPARENT),
                    null
                )
                addView(
                    ImageView(context).apply {
                        setImageResource(R.drawable.voice_ic_more)
                        imageTintList = ColorStateList.valueOf(Theme.text2)
                    },
                    FrameLayout.LayoutParams(dp(18), dp(18), Gravity.CENTER)
                )
                setOnClickListener { editMenu() }
            },
            LinearLayout.LayoutParams(dp(48), dp(48))
        )
        add(actions, 12)
        add(retryReading, 8)

        trim.orientation = LinearLayout.VERTICAL
        trim.visibility = View.GONE
        startSlider.progressTintList = ColorStateList.valueOf(Theme.gold)
        endSlider.progressTintList = ColorStateList.valueOf(Theme.gold)
        startSlider.contentDescription = localize("裁剪开始时间")
        endSlider.contentDescription = localize("裁剪结束时间")
        // Both sliders share this listener. It keeps end at least 5,000 ms after start, capped at
        // the duration. For example, with a 12,000 ms clip and start moved to 9,000, end becomes
        // min(14,000, 12,000) = 12,000. The correction re-enters this listener once with the
        // condition already satisfied.
        val seekListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, user: Boolean) {
                if (endSlider.progress < startSlider.progress + 5000) {
                    endSlider.progress = minOf(startSlider.progress + 5000, durationMillis)
                }
                trimLabel.text = "${time(startSlider.progress)} - ${time(endSlider.progress)}"
            }

            override fun onStartTrackingTouch(seek: SeekBar?) = Unit
            override fun onStopTrackingTouch(seek: SeekBar?) = Unit
        }
        startSlider.setOnSeekBarChangeListener(seekListener)
        endSlider.setOnSeekBarChangeListener(seekListener)
        trim.addView(trimLabel)
        trim.addView(startSlider)
        trim.addView(endSlider)
        trim.addView(command("应用裁剪") { applyTrim() })
        add(trim, 12)

        consent.contentDescription = localize("已取得声音本人授权，可用于 AI 配音复刻")
        consent.buttonTintList = ColorStateList.valueOf(Theme.gold)
        consent.minimumHeight = dp(48)
        consent.minimumWidth = dp(48)
        // The checkbox only records its state in voiceAuthorized. refresh pushes that value back
        // to the box, and the box is enabled only when some slot has audio.
        consent.setOnCheckedChangeListener { _, checked -> voiceAuthorized = checked }
        consentRow.gravity = Gravity.CENTER_VERTICAL
        consentRow.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(text("声音授权", 14f, Theme.text))
                addView(
                    text("声音本人已同意用于 AI 配音复刻", 12f, Theme.text2),
                    LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(5) }
                )
            },
            LinearLayout.LayoutParams(0, wrap, 1f).apply { rightMargin = dp(16) }
        )
        consentRow.addView(
            consent,
            LinearLayout.LayoutParams(dp(48), dp(48))
        )
        add(consentRow, 24)

        // The scroll view takes the remaining height through weight 1, which keeps the done button
        // pinned below it.
        root.addView(
            ScrollView(context).apply {
                addView(column)
                isVerticalScrollBarEnabled = false
            },
            LinearLayout.LayoutParams(match, 0, 1f)
        )
        root.addView(
            done,
            LinearLayout.LayoutParams(match, wrap).apply {
                leftMargin = dp(20)
                rightMargin = dp(20)
                topMargin = dp(12)
            }
        )
        setContentView(root)
    }

    // The single place where state becomes UI. It starts with storeSegment, so each refresh also
    // saves the mirrored fields into the current slot, and it must run after the mirrors are
    // updated.
    private fun refresh() {
        storeSegment()
        val hasVoice = segmentVoices.any { it.hasVoice }
        languageValue.text = settings.languageTitle
        dialectValue.text = settings.localizedChineseDialect
        languageRow.contentDescription =
            "${localize("配音语言")}，${settings.languageTitle}"
        dialectRow.contentDescription =
            "${localize("中文方言")}，${settings.localizedChineseDialect}"
        dialectRow.visibility = if (settings.isChinese) View.VISIBLE else View.GONE
        // While idle, the timer shows the length of the current slot's audio. During recording the
        // tick drives it instead.
        if (recorder == null && !busy) capture.elapsedMillis = audioDurationMillis
        // Passes, in order: recording, busy, whether the current slot has audio, its name, whether
        // preview is allowed (the same rule as done), and whether a start is pending.
        capture.update(
            recorder != null,
            busy,
            voice.hasVoice,
            voice.name,
            settings.referenceRequirement != "unavailable" &&
                (settings.referenceRequirement != "required" || hasVoice),
            recordingAttempt != null
        )
        capture.filename.visibility = View.GONE
        // Applied after capture.update so that a restore failure overrides whatever enabled states
        // update just set.
        if (restoreFailed) {
            status.text = localize("分段录音读取失败")
            capture.record.isEnabled = false
            capture.upload.isEnabled = false
            capture.preview.isEnabled = false
        }
        retryReading.visibility = if (restoreFailed) View.VISIBLE else View.GONE
        retryReading.isEnabled = !busy
        audioName.text = voice.name
        audioSummary.text = "${segmentTitle(readingIndex)} · ${time(audioDurationMillis)}"
        // The playback and edit row appears only for a slot that has audio, outside recording, and
        // when no restore failure is active.
        actions.visibility = if (
            voice.hasVoice && recorder == null && !restoreFailed
        ) View.VISIBLE else View.GONE
        actions.alpha = if (busy) 0.45f else 1f
        consent.isChecked = voiceAuthorized
        consent.isEnabled = !busy && recorder == null && hasVoice
        done.isEnabled = !busy && recorder == null && settings.referenceRequirement != "unavailable" &&
            (settings.referenceRequirement != "required" || hasVoice)
        done.alpha = if (done.isEnabled) 1f else 0.46f
        languageRow.isEnabled = !busy && recorder == null
        dialectRow.isEnabled = !busy && recorder == null
        notice.text = settings.referenceNotice
        notice.setTextColor(
            if (settings.referenceRequirement == "optional") Theme.text2 else Theme.gold
        )
        refreshReading()
        readingHint.text = settings.readingGuide
        consentRow.visibility = if (hasVoice) View.VISIBLE else View.GONE
    }

    // Shows the current settings text for the selected slot. Each step reads the slot's duration
    // when known, "recorded" when audio exists without a cached duration, or "not recorded". The
    // selected step is highlighted gold.
    private fun refreshReading() {
        reading.text = settings.readingSegments[readingIndex]
        readingSteps.forEachIndexed { index, step ->
            val line = if (segmentVoices[index].hasVoice) {
                if (segmentDurations[index] > 0) {
                    time(segmentDurations[index])
                } else {
                    localize("已录音")
                }
            } else {
                localize("未录音")
            }
            step.text = "${segmentTitle(index)}\n$line"
            step.contentDescription = "${segmentRecordingTitle(index)}，$line"
            step.setTextColor(if (index == readingIndex) Theme.gold else Theme.text2)
            step.background = background(
                Theme.alpha(
                    Theme.foreground,
                    if (index == readingIndex) 0.08f else 0.024f
                )
            )
            step.isSelected = index == readingIndex
            step.isEnabled = !busy && recorder == null && !restoreFailed
        }
    }

    // Copies the mirrored fields into the current slot. It must run before readingIndex changes,
    // or the edits would land in the new slot.
    private fun storeSegment() {
        segmentVoices[readingIndex] = voice
        segmentFiles[readingIndex] = localAudio
        segmentDurations[readingIndex] = audioDurationMillis
    }

    // Switching is refused while busy, recording or in a failed-restore state. The generation bump
    // drops loads still running for the old slot. Trim is hidden because its sliders describe the
    // old audio.
    private fun selectSegment(index: Int) {
        if (busy || restoreFailed || recorder != null || index == readingIndex) return
        stopPlayback()
        storeSegment()
        readingIndex = index
        voice = segmentVoices[index]
        localAudio = segmentFiles[index]
        audioDurationMillis = segmentDurations[index]
        generation++
        trim.visibility = View.GONE
        waveform.reset()
        refresh()
    }

    // Blocking download, so it is only called from worker threads. It uses a 20 s connect and 30 s
    // read timeout and rejects non-2xx status codes. Every failure is recorded to diagnostics with
    // the status (0 if no response arrived) and the elapsed time, then rethrown.
    private fun localSource(url: String): File {
        val connection = URL(absoluteUrl(url)).openConnection() as HttpURLConnection
        connection.connectTimeout = 20_000
        connection.readTimeout = 30_000
        val source = File(directory, "source-${UUID.randomUUID()}.m4a")
        val started = SystemClock.elapsedRealtime()
        var statusCode = 0
        try {
            statusCode = connection.responseCode
            if (statusCode !in 200..299) {
                throw IllegalArgumentException(localize("声音已失效，请重新选择"))
            }
            connection.inputStream.use { input ->
                source.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // The limit is checked before each write, so at most 10,485,760 bytes
                        // reach the file. A larger download stops with the size message, leaving
                        // its partial file in the directory.
                        if (total > 10L * 1024 * 1024) {
                            throw IllegalArgumentException(
                                localize("声音不能超过 10MB")
                            )
                        }
                        output.write(buffer, 0, read)
                    }
                }
            }
            return source
        } catch (error: Exception) {
            SupportDiagnosticsRuntime.record(
                "media.voice.download_failure",
                JSONObject()
                    .put("statusCode", statusCode)
                    .put("durationMs", SystemClock.elapsedRealtime() - started)
                    .put("errorType", error.javaClass.simpleName),
                "warning"
            )
            throw error
        } finally {
            connection.disconnect()
        }
    }

    // Concatenates the items into one AAC file and blocks the calling worker until the export ends
    // or 90 s pass. The Transformer is built and started inside a main-thread post, so a caller on
    // the main thread would block the very post it waits for.
    private fun exportAudio(items: List<MediaItem>, target: File): File {
        val latch = CountDownLatch(1)
        // Starts as a cancellation error. If the dialog closes before the post runs, or dismissal
        // counts the latch down, the caller throws this message.
        var failure: Throwable? = IllegalStateException(localize("声音处理已取消"))
        var activeTransformer: Transformer? = null
        handler.post {
            if (!isShowing) {
                latch.countDown()
                return@post
            }
            try {
                val sequence = EditedMediaItemSequence.Builder(
                    items.map { item ->
                        val resample = SonicAudioProcessor().apply {
                            setOutputSampleRateHz(44_100)
                        }
                        val channels = ChannelMixingAudioProcessor().apply {
                            putChannelMixingMatrix(ChannelMixingMatrix.create(1, 1))
                            putChannelMixingMatrix(ChannelMixingMatrix.create(2, 1))
                        }
                        EditedMediaItem.Builder(item)
                            .setRemoveVideo(true)
                            .setEffects(
                                Effects(
                                    listOf<AudioProcessor>(resample, channels),
                                    emptyList()
                                )
                            )
                            .build()
                    }
                ).build()
                val composition = Composition.Builder(sequence).build()
                val listener = ResourceVoiceExportListener(
                    this,
                    latch,
                    { failure = it },
                    { activeTransformer }
                )
                val transformer = Transformer.Builder(context)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .addListener(listener)
                    .build()
                activeTransformer = transformer
                exports[transformer] = latch
                transformer.start(composition, target.absolutePath)
            } catch (error: Throwable) {
                activeTransformer?.let {
                    exports.remove(it)
                    it.cancel()
                }
                failure = error
                latch.countDown()
            }
        }
        // On timeout, the cancel is posted to the main thread and the worker throws at once,
        // without waiting for the cancel to take effect.
        if (!latch.await(90L, TimeUnit.SECONDS)) {
            handler.post {
                activeTransformer?.let {
                    exports.remove(it)
                    it.cancel()
                }
            }
            throw IllegalStateException("${localize("声音处理超时，请重试；各段录音已保留")}")
        }
        failure?.let { throw it }
        // The merged result must also pass validateAudio, so an export outside 5–60 s or over 10
        // MB fails like any other input.
        validateAudio(target)
        return target
    }

    // Rebuilds all three slots from originalVoice on a worker thread, either by decoding stored
    // drafts or by cutting saved ranges out of one download. Any error fails the whole restore;
    // none of its results are applied.
    private fun prepareSegments() {
        restoreFailed = false
        val expected = ++generation
        busy = true
        refresh()
        thread {
            val restored = runCatching {
                val sources = mutableMapOf<Int, Pair<MainActivity.ResourceReferenceDraft, File>>()
                if (originalVoice.segmentDrafts.isNotEmpty()) {
                    originalVoice.segmentDrafts.forEach { (index, draft) ->
                        if (index !in 0 until 3) return@forEach
                        val file = File(
                            directory,
                            "segment-$index-${UUID.randomUUID()}.${audioExtension(draft)}"
                        )
                        file.writeBytes(Base64.decode(draft.dataBase64, Base64.DEFAULT))
                        validateAudio(file)
                        sources[index] = draft to file
                    }
                } else {
                    // The reference is downloaded and measured once, and every range is cut from
                    // that same file.
                    fun validateSource(): Pair<File, Int> {
                        val url = originalVoice.reference.optString("url")
                        val source = localSource(url)
                        return source to validateAudio(source)
                    }
                    val (source, sourceDuration) = validateSource()
                    originalVoice.segmentRanges.forEach { range ->
                        val index = range.optInt("index", -1)
                        if (index !in 0 until 3) {
                            throw IllegalArgumentException(
                                localize("分段录音信息不完整")
                            )
                        }
                        val start = range.getDouble("start")
                        val seconds = range.getDouble("duration")
                        // A range needs a finite start ≥ 0, at least 5 s, an end within the source
                        // plus 200 ms, and an index not used before. For example, a 30,000 ms
                        // source accepts start 12.0 with duration 18.1 (30,100 ms) but rejects
                        // duration 18.3 (30,300 ms).
                        if (
                            start.isInfinite() || start.isNaN() ||
                            seconds.isInfinite() || seconds.isNaN() ||
                            start < 0 || seconds < 5 ||
                            (start + seconds) * 1000 > sourceDuration + 200 ||
                            sources.containsKey(index)
                        ) {
                            throw IllegalArgumentException(
                                localize("分段录音信息不完整")
                            )
                        }
                        val startMillis = (start * 1000).toLong()
                        val item = MediaItem.Builder()
                            .setUri(Uri.fromFile(source))
                            .setClippingConfiguration(
                                MediaItem.ClippingConfiguration.Builder()
                                    .setStartPositionMs(startMillis)
                                    .setEndPositionMs(startMillis + (seconds * 1000).toLong())
                                    .build()
                            )
                            .build()
                        val export = exportAudio(
                            listOf(item),
                            File(directory, "segment-$index-${UUID.randomUUID()}.m4a")
                        )
                        val bytes = export.readBytes()
                        sources[index] = MainActivity.ResourceReferenceDraft(
                            range.optString(
                                "name",
                                "${segmentTitle(index)}.m4a"
                            ),
                            "audio/mp4",
                            bytes.size,
                            "sound",
                            Base64.encodeToString(bytes, Base64.NO_WRAP)
                        ) to export
                    }
                }
                // Every restored file is measured again to produce its duration. The result maps
                // each index to its draft, file and duration in milliseconds.
                sources.mapValues { (_, value) ->
                    Triple(
                        value.first,
                        value.second,
                        validateAudio(value.second)
                    )
                }
            }
            // Only indices present in the result are overwritten; other slots keep their init
            // placeholders. The mirrors are then reloaded from whichever slot is selected.
            restored.onSuccess { sources ->
                handler.post {
                    if (!isShowing || generation != expected) return@post
                    sources.forEach { (index, source) ->
                        segmentVoices[index] = ResourceVoiceSelection().replace(source.first)
                        segmentFiles[index] = source.second
                        segmentDurations[index] = source.third
                    }
                    voice = segmentVoices[readingIndex]
                    localAudio = segmentFiles[readingIndex]
                    audioDurationMillis = segmentDurations[readingIndex]
                    busy = false
                    refresh()
                }
            }.onFailure { error ->
                handler.post {
                    if (!isShowing || generation != expected) return@post
                    repeat(3) { index ->
                        segmentVoices[index] = ResourceVoiceSelection()
                    }
                    voice = originalVoice
                    segmentVoices[0] = originalVoice
                    restoreFailed = true
                    busy = false
                    refresh()
                    Log.w(
                        "VoiceEditor",
                        "Segment restore failed",
                        error
                    )
                    SupportDiagnosticsRuntime.record(
                        "voice.segment_restore_failed",
                        JSONObject().put("stack", error.stackTraceToString()),
                        "error"
                    )
                }
            }
        }
    }

    // Produces the voice to save or preview. An unedited voice or empty slots are answered
    // synchronously. Otherwise the filled slots are concatenated on a worker thread and completion
    // runs later on the main thread.
    private fun assembleVoice(completion: (ResourceVoiceSelection) -> Unit) {
        storeSegment()
        if (!segmentsEdited) {
            completion(originalVoice.copy(authorized = voiceAuthorized))
            return
        }
        val filled = segmentVoices.indices.filter { segmentVoices[it].hasVoice }
        if (filled.isEmpty()) {
            // Every slot is empty after editing, so the original voice's remove() result is
            // returned.
            completion(originalVoice.remove())
            return
        }
        // The slots, files, consent and texts are copied here on the main thread, so the worker
        // reads fixed lists even if the UI changes meanwhile.
        val sources = segmentVoices.toList()
        val cachedFiles = segmentFiles.toList()
        val approvedForSave = voiceAuthorized
        val readingTexts = segmentTexts.toList()
        // A single filled slot that only holds a URL reference is passed through with updated
        // consent, without segment ranges or any download.
        if (filled.size == 1 && sources[filled[0]].draft == null) {
            completion(sources[filled[0]].copy(authorized = approvedForSave))
            return
        }
        val expected = ++generation
        busy = true
        refresh()
        thread {
            val assembled = runCatching {
                var cursor = 0
                val drafts = mutableMapOf<Int, MainActivity.ResourceReferenceDraft>()
                val ranges = mutableListOf<JSONObject>()
                val exportInputs = mutableListOf<File>()
                // Ranges are laid end to end in slot order. For example, if slots 0 and 2 hold
                // 8,000 ms and 12,500 ms, they become {0, start 0.0, 8.0 s} and {2, start 8.0,
                // 12.5 s}, and cursor ends at 20,500.
                filled.forEach { index ->
                    val selected = sources[index]
                    val cached = cachedFiles[index]
                    val source = cached ?: localSource(selected.reference.optString("url"))
                    val duration = validateAudio(source)
                    val bytes = source.readBytes()
                    drafts[index] = MainActivity.ResourceReferenceDraft(
                        selected.name,
                        selected.draft?.mimeType ?: "audio/mp4",
                        bytes.size,
                        "sound",
                        Base64.encodeToString(bytes, Base64.NO_WRAP)
                    )
                    ranges += JSONObject()
                        .put("index", index)
                        .put("start", cursor / 1000.0)
                        .put("duration", duration / 1000.0)
                        .put("name", selected.name)
                        .put("text", readingTexts[index])
                    cursor += duration
                    exportInputs += source
                }
                // The total may not exceed 60,200 ms, the same upper bound validateAudio allows
                // for a single file.
                if (cursor > 60_200) {
                    throw IllegalArgumentException(
                        localize("三段录音合计不能超过 60 秒，请裁剪后再完成")
                    )
                }
                // A single input reuses its own draft without re-encoding. Two or more inputs are
                // concatenated through exportAudio under a fixed combined name.
                val output = if (exportInputs.size == 1) {
                    drafts.getValue(filled[0])
                } else {
                    val items = exportInputs.map { MediaItem.fromUri(Uri.fromFile(it)) }
                    val export = exportAudio(items, File(directory, "combined-${UUID.randomUUID()}.m4a"))
                    val bytes = export.readBytes()
                    MainActivity.ResourceReferenceDraft(
                        "${localize("角色声音参考")}.m4a",
                        "audio/mp4",
                        bytes.size,
                        "sound",
                        Base64.encodeToString(bytes, Base64.NO_WRAP)
                    )
                }
                // The result keeps originalVoice's other fields but carries the merged audio, the
                // per-slot drafts and the ranges, which a later prepareSegments can restore.
                originalVoice.replace(output).copy(
                    authorized = approvedForSave,
                    segmentRanges = ranges,
                    segmentDrafts = drafts
                )
            }
            assembled.onSuccess { draft ->
                handler.post {
                    // busy is cleared and the UI refreshed before completion runs, so the done
                    // handler's dismiss or the preview callback sees an idle editor.
                    if (!isShowing || generation != expected) return@post
                    busy = false
                    refresh()
                    completion(draft)
                }
            }.onFailure { error ->
                handler.post {
                    if (!isShowing || generation != expected) return@post
                    busy = false
                    refresh()
                    status.text = message(error.message ?: "声音合并失败，各段录音已保留")
                }
            }
        }
    }

    // Bottom-sheet menu for the current slot, with rename, trim, delete and cancel rows. Each row
    // dismisses the sheet before running its action.
    private fun editMenu() {
        if (busy || recorder != null) return
        DradaDexDialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val panel = LinearLayout(this@ResourceVoiceEditor.context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(18), dp(10), dp(18), dp(14))
                background = GradientDrawable().apply {
                    setColor(Theme.surface)
                    cornerRadius = dp(20).toFloat()
                    setStroke(dp(1), Theme.line2)
                }
                addView(
                    View(context).apply {
                        background = GradientDrawable().apply {
                            setColor(Theme.text3)
                            cornerRadius = dp(3).toFloat()
                        }
                    },
                    LinearLayout.LayoutParams(dp(40), dp(4)).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        bottomMargin = dp(16)
                    }
                )
                addView(
                    rawText(
                        segmentRecordingTitle(readingIndex),
                        19f,
                        Theme.text
                    ).apply {
                        typeface = Typeface.DEFAULT_BOLD
                    },
                    LinearLayout.LayoutParams(match, wrap).apply { bottomMargin = dp(12) }
                )
                fun actionRow(
                    title: String,
                    kind: SheetActionIconKind,
                    tint: Int,
                    action: () -> Unit
                ): View = LinearLayout(context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(12), 0, dp(12), 0)
                    minimumHeight = dp(54)
                    isClickable = true
                    isFocusable = true
                    contentDescription = localize(title)
                    background = GradientDrawable().apply {
                        setColor(Theme.alpha(Theme.foreground, 0.035f))
                        cornerRadius = dp(10).toFloat()
                    }
                    addView(
                        SheetActionIconView(context, kind, tint),
                        LinearLayout.LayoutParams(dp(18), dp(18)).apply {
                            rightMargin = dp(14)
                        }
                    )
                    addView(
                        text(title, 15f, tint).apply {
                            typeface = Typeface.DEFAULT_BOLD
                        },
                        LinearLayout.LayoutParams(0, wrap, 1f)
                    )
                    setOnClickListener {
                        dismiss()
                        action()
                    }
                }
                addView(
                    actionRow(
                        "修改名称",
                        SheetActionIconKind.EDIT,
                        Theme.text,
                        ResourceVoiceEditMenuRename(this@ResourceVoiceEditor)
                    )
                )
                addView(
                    actionRow("裁剪录音", SheetActionIconKind.SLIDERS, Theme.text) {
                        openTrim()
                    },
                    LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(6) }
                )
                addView(
                    actionRow(
                        "删除此段",
                        SheetActionIconKind.DELETE,
                        Theme.red,
                        ResourceVoiceEditMenuDelete(this@ResourceVoiceEditor)
                    ),
                    LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(6) }
                )
                addView(
                    command("取消") { dismiss() }.apply {
                        setTextColor(Theme.text2)
                    },
                    LinearLayout.LayoutParams(match, dp(44)).apply { topMargin = dp(4) }
                )
            }
            setContentView(panel)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Size, position and dimming are applied after show(), to the displayed window: full
            // width minus 24 dp, anchored 12 dp above the bottom, with 0.56 dim behind.
            show()
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(context.resources.displayMetrics.widthPixels - dp(24), wrap)
                setGravity(Gravity.BOTTOM)
                val parameters = attributes
                parameters.y = dp(12)
                parameters.dimAmount = 0.56f
                attributes = parameters
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    // Pressing while recording stops and saves. Otherwise a start runs in stages: permission, then
    // prepare and start on the executor, then handoff to the main thread. Each stage checks the
    // attempt flag and the generation, so a timeout, dismissal or newer action can abandon it.
    private fun toggleRecording() {
        if (busy || restoreFailed) return
        recorder?.let {
            stopRecording()
            return
        }
        stopPlayback()
        val attempt = AtomicBoolean(false)
        recordingAttempt = attempt
        val expected = ++generation
        busy = true
        capture.elapsedMillis = 0
        waveform.reset()
        refresh()
        Log.d("VoiceCapture", "start requested")
        SupportDiagnosticsRuntime.record("voice.recording_start_requested")
        microphone { granted ->
            if (!isShowing || generation != expected) {
                attempt.set(true)
                return@microphone
            }
            if (!granted) {
                cancelRecordingStart()
                status.text = localize("请在系统设置中允许麦克风权限")
                return@microphone
            }
            // The 8 s timeout cancels only if this same attempt is still pending. A finished or
            // replaced start is left alone.
            val timeout = Runnable {
                if (recordingAttempt === attempt) {
                    cancelRecordingStart()
                    status.text = localize("录音启动超时，请重试")
                }
            }
            recordingTimeout = timeout
            handler.postDelayed(timeout, 8_000)
            voiceCaptureExecutor.execute {
                // The attempt may have been abandoned while this job waited behind other executor
                // work.
                if (attempt.get()) return@execute
                val requested = SystemClock.elapsedRealtime()
                var activeRecorder: MediaRecorder? = null
                var failure: Throwable? = null
                try {
                    val file = File(directory, "recording-${UUID.randomUUID()}.m4a")
                    val next = MediaRecorder()
                    activeRecorder = next
                    next.setAudioSource(MediaRecorder.AudioSource.MIC)
                    next.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    next.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    next.setAudioSamplingRate(44_100)
                    next.setAudioChannels(1)
                    next.setAudioEncodingBitRate(128_000)
                    next.setOutputFile(file.absolutePath)
                    // Recording stops after 60,000 ms. The info listener below then stops and
                    // saves, so the longest recording still passes validateAudio's limit.
                    next.setMaxDuration(60_000)
                    // Recorder errors discard the take with save=false, and only while this
                    // recorder is still the active one.
                    next.setOnErrorListener { _, _, _ ->
                        handler.post {
                            if (recorder === next) stopRecording(save = false)
                        }
                    }
                    next.setOnInfoListener { _, what, _ ->
                        handler.post {
                            if (recorder === next && what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                stopRecording()
                            }
                        }
                    }
                    next.prepare()
                    // prepare() and start() can block. The flag is checked again after each,
                    // because a timeout or dismissal may have fired in between, and the recorder
                    // is then released here.
                    if (attempt.get()) {
                        next.release()
                        return@execute
                    }
                    next.start()
                    val startedAt = SystemClock.elapsedRealtime()
                    if (attempt.get()) {
                        runCatching { next.stop() }
                        next.release()
                        return@execute
                    }
                    val elapsed = startedAt - requested
                    Log.d(
                        "VoiceCapture",
                        "recording started in $elapsed ms on ${Thread.currentThread().name}"
                    )
                    SupportDiagnosticsRuntime.record(
                        "voice.recording_started",
                        JSONObject().put("durationMs", elapsed)
                    )
                    // The executor thread waits until the main-thread post has run so it learns
                    // whether the recorder was adopted. If post() returns false, no wait happens
                    // and `presented` stays false.
                    val handoff = CountDownLatch(1)
                    val presented = AtomicBoolean(false)
                    if (handler.post {
                            try {
                                // The recorder is adopted only if the dialog still shows and the
                                // generation and attempt are unchanged. Otherwise the attempt is
                                // flagged so the executor stops the recorder itself.
                                if (!isShowing || generation != expected ||
                                    recordingAttempt !== attempt || attempt.get()
                                ) {
                                    attempt.set(true)
                                    if (recordingAttempt === attempt) cancelRecordingStart()
                                    return@post
                                }
                                presented.set(true)
                                // On adoption the timeout is removed, the pending attempt cleared,
                                // the output file remembered, busy released and the tick loop
                                // started.
                                recordingTimeout?.let(handler::removeCallbacks)
                                recordingTimeout = null
                                recordingAttempt = null
                                recorder = next
                                recordingFile = file
                                busy = false
                                recordingStartedAt = startedAt
                                trim.visibility = View.GONE
                                capture.elapsedMillis = 0
                                refresh()
                                handler.post(tick)
                            } finally {
                                handoff.countDown()
                            }
                        }
                    ) {
                        handoff.await()
                    }
                    // The recorder was not adopted, so it is stopped and released here. Its file
                    // remains in the directory.
                    if (!presented.get()) {
                        runCatching { next.stop() }
                        runCatching { next.release() }
                        return@execute
                    }
                    return@execute
                } catch (error: Throwable) {
                    failure = error
                }
                // Reached only through an exception. The half-built recorder is released, the
                // error is logged and recorded, and the UI is reset only if this attempt is still
                // the pending one.
                failure?.let { error ->
                    activeRecorder?.let { runCatching { it.release() } }
                    Log.e("VoiceCapture", "recording start failed", error)
                    SupportDiagnosticsRuntime.record(
                        "voice.recording_start_failed",
                        JSONObject().put("stack", error.stackTraceToString()),
                        "error"
                    )
                    handler.post {
                        if (recordingAttempt === attempt) {
                            cancelRecordingStart()
                            status.text = localize("无法录音，请检查麦克风权限")
                        }
                    }
                }
            }
        }
    }

    // Does nothing when no start is pending. Otherwise it flags the attempt for the executor,
    // removes the timeout, bumps the generation so the permission callback and handoff post are
    // rejected, and clears busy.
    private fun cancelRecordingStart() {
        val attempt = recordingAttempt ?: return
        attempt.set(true)
        recordingAttempt = null
        recordingTimeout?.let(handler::removeCallbacks)
        recordingTimeout = null
        generation++
        busy = false
        refresh()
    }

    // Cancels any pending start first, then returns if nothing is actually recording. The recorder
    // field is cleared before the blocking stop is queued on the executor, so the UI leaves the
    // recording state immediately.
    private fun stopRecording(save: Boolean = true) {
        cancelRecordingStart()
        val active = recorder ?: return
        recorder = null
        handler.removeCallbacks(tick)
        val expected = ++generation
        busy = true
        refresh()
        val output = recordingFile.also { recordingFile = null }
        voiceCaptureExecutor.execute {
            val stopped = runCatching { active.stop() }
            runCatching { active.release() }
            handler.post {
                if (!isShowing || generation != expected) return@post
                // MediaRecorder.stop throws when no usable audio was captured, so a failed stop or
                // empty file gives a retry message. A saved file is named with a month-day and
                // hour.minute.second stamp; importLocal then enforces the 5 s minimum.
                if (save && stopped.isSuccess && output != null && output.length() > 0) {
                    importLocal(
                        output,
                        "${localize("录音")} ${SimpleDateFormat(
                            "MM-dd HH.mm.ss",
                            Locale.ROOT
                        ).format(Date())}.m4a"
                    )
                } else {
                    busy = false
                    refresh()
                    status.text = localize(if (save) "录音太短，请重新录制" else "录音中断，请重试")
                }
            }
        }
    }

    // Decodes a draft into a local file and measures it. By default this is the current slot's own
    // draft, and a null source returns immediately. With accept=true (an upload) the draft also
    // replaces the slot's voice, marks the voice edited and resets the slot's reading text.
    private fun prepareDraft(
        source: MainActivity.ResourceReferenceDraft? = voice.draft,
        accept: Boolean = false
    ) {
        source ?: return
        val expected = ++generation
        busy = true
        refresh()
        thread {
            val result = runCatching {
                val file = File(
                    directory,
                    "current-${UUID.randomUUID()}.${audioExtension(source)}"
                )
                file.writeBytes(Base64.decode(source.dataBase64, Base64.DEFAULT))
                file to validateAudio(file)
            }
            result.onSuccess { success ->
                handler.post {
                    if (!isShowing || expected != generation) return@post
                    if (accept) {
                        voice = voice.replace(source)
                        segmentsEdited = true
                        segmentTexts[readingIndex] = settings.readingSegments[readingIndex]
                    }
                    localAudio = success.first
                    audioDurationMillis = success.second
                    busy = false
                    refresh()
                }
            }.onFailure { error ->
                handler.post {
                    if (!isShowing || expected != generation) return@post
                    busy = false
                    refresh()
                    status.text = message(error.message ?: "声音加载失败")
                }
            }
        }
    }

    // Validates a recorded or trimmed file, encodes it as an audio/mp4 draft, and makes it the
    // current slot's voice with that file as its local copy. Used by stopRecording and applyTrim.
    private fun importLocal(file: File, name: String) {
        val expected = ++generation
        busy = true
        refresh()
        thread {
            val imported = runCatching {
                val duration = validateAudio(file)
                val bytes = file.readBytes()
                duration to MainActivity.ResourceReferenceDraft(
                    name,
                    "audio/mp4",
                    bytes.size,
                    "sound",
                    Base64.encodeToString(bytes, Base64.NO_WRAP)
                )
            }
            imported.onSuccess { (duration, draft) ->
                handler.post {
                    if (!isShowing || generation != expected) return@post
                    voice = voice.replace(draft)
                    segmentsEdited = true
                    segmentTexts[readingIndex] = settings.readingSegments[readingIndex]
                    localAudio = file
                    audioDurationMillis = duration
                    busy = false
                    trim.visibility = View.GONE
                    refresh()
                }
            }.onFailure { error ->
                handler.post {
                    if (!isShowing || generation != expected) return@post
                    busy = false
                    refresh()
                    status.text = message(error.message ?: "声音处理失败")
                }
            }
        }
    }

    // Releases any player and resets the icon. With no player it only resets the icon.
    private fun stopPlayback() {
        player?.release()
        player = null
        playIcon.setImageResource(R.drawable.voice_ic_play)
    }

    // Playback prefers the decoded local file and falls back to the reference URL made absolute.
    // With neither, it returns silently. A second press stops playback.
    private fun togglePlayback() {
        if (busy || recorder != null) return
        if (player != null) {
            stopPlayback()
            return
        }
        val source = localAudio?.absolutePath
            ?: voice.reference.optString("url").takeIf { it.isNotBlank() }?.let(absoluteUrl)
            ?: return
        runCatching {
            player = MediaPlayer().apply {
                setDataSource(source)
                // Preparation is asynchronous, so the dialog may have closed by the time it
                // finishes. In that case the player is released instead of started.
                setOnPreparedListener {
                    if (isShowing) {
                        it.start()
                        playIcon.setImageResource(R.drawable.voice_ic_pause)
                    } else {
                        stopPlayback()
                    }
                }
                setOnCompletionListener { stopPlayback() }
                setOnErrorListener { _, _, _ ->
                    stopPlayback()
                    status.text = localize("声音播放失败，请重试")
                    // Returning true reports the error as handled, so MediaPlayer does not go on
                    // to call the completion listener.
                    true
                }
                prepareAsync()
            }
        }.onFailure {
            stopPlayback()
            status.text = localize("声音播放失败，请重试")
        }
    }

    // Bottom confirmation sheet with a localized title, optional body, optional input field, a
    // confirm command and a cancel command. Confirm passes the sheet dialog to the action, which
    // decides whether to dismiss it.
    private fun sheet(
        title: String,
        body: String,
        confirmation: String,
        field: EditText? = null,
        action: (Dialog) -> Unit
    ) {
        DradaDexDialog(context).apply dialog@{
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val content = LinearLayout(this@ResourceVoiceEditor.context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(20), dp(20), dp(20), dp(20))
                background = background(Theme.surface)
                addView(text(title, 20f, Theme.text))
                if (body.isNotBlank()) {
                    addView(
                        text(body, 14f, Theme.text2),
                        LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(16) }
                    )
                }
                if (field != null) {
                    addView(
                        field,
                        LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(16) }
                    )
                }
                addView(
                    command(confirmation, strong = true) { action(this@dialog) },
                    LinearLayout.LayoutParams(match, wrap).apply { topMargin = dp(20) }
                )
                addView(command("取消") { dismiss() })
            }
            setContentView(content)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
            window?.apply {
                setLayout(match, wrap)
                setGravity(Gravity.BOTTOM)
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    // Edits the current slot's name. A trimmed name must be 1 to 80 characters, otherwise the
    // field shows an error and the sheet stays open. A valid name is stored into the slot by
    // refresh.
    internal fun rename() {
        if (busy || recorder != null) return
        val field = EditText(context).apply {
            setText(voice.name)
            setTextColor(Theme.text)
            textSize = 15f
            maxLines = 2
            contentDescription = localize("声音名称")
        }
        sheet("修改声音名称", "", "保存名称", field) { dialog ->
            val name = field.text.toString().trim()
            if (name.isBlank() || name.length > 80) {
                field.error = localize("名称请填写 1 至 80 个字")
                return@sheet
            }
            voice = voice.copy(name = name)
            segmentsEdited = true
            refresh()
            dialog.dismiss()
        }
    }

    // Clears only the current slot. The generation bump drops loads still running for it, and the
    // change reaches the saved voice only through assembleVoice when done is pressed.
    internal fun confirmRemoval() {
        if (busy || recorder != null) return
        sheet(
            listOf(
                localize("删除此段"),
                segmentTitle(readingIndex)
            ).joinToString(" · "),
            "只删除当前段，其他段的录音不受影响。点击完成并绑定后生效。",
            "删除此段"
        ) { dialog ->
            generation++
            stopPlayback()
            voice = voice.remove()
            segmentsEdited = true
            localAudio = null
            audioDurationMillis = 0
            trim.visibility = View.GONE
            waveform.reset()
            refresh()
            dialog.dismiss()
        }
    }

    // Runs `work` on the main thread with a local copy of the current audio. It uses the cached
    // file at once, or downloads the reference under the same limits as localSource and caches it
    // as localAudio. With neither a file nor a URL it does nothing.
    private fun withLocalAudio(work: (File) -> Unit) {
        localAudio?.let {
            work(it)
            return
        }
        val url = voice.reference.optString("url").takeIf { it.isNotBlank() } ?: return
        val expected = ++generation
        busy = true
        refresh()
        thread {
            val downloaded = runCatching {
                val target = File(directory, "source-${UUID.randomUUID()}.m4a")
                val connection = URL(absoluteUrl(url)).openConnection() as HttpURLConnection
                connection.connectTimeout = 20_000
                connection.readTimeout = 30_000
                val started = SystemClock.elapsedRealtime()
                var statusCode = 0
                try {
                    statusCode = connection.responseCode
                    if (statusCode !in 200..299) {
                        throw IllegalArgumentException(
                            localize("声音已失效，请重新选择")
                        )
                    }
                    connection.inputStream.use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var total = 0L
                            while (true) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                total += count
                                if (total > 10L * 1024 * 1024) {
                                    throw IllegalArgumentException(
                                        localize("声音不能超过 10MB")
                                    )
                                }
                                output.write(buffer, 0, count)
                            }
                        }
                    }
                } catch (error: Exception) {
                    SupportDiagnosticsRuntime.record(
                        "media.voice.download_failure",
                        JSONObject()
                            .put("statusCode", statusCode)
                            .put("durationMs", SystemClock.elapsedRealtime() - started)
                            .put("errorType", error.javaClass.simpleName),
                        "warning"
                    )
                    throw error
                } finally {
                    connection.disconnect()
                }
                target
            }
            downloaded.onSuccess { source ->
                handler.post {
                    if (!isShowing || expected != generation) return@post
                    localAudio = source
                    busy = false
                    refresh()
                    work(source)
                }
            }.onFailure { error ->
                handler.post {
                    if (!isShowing || expected != generation) return@post
                    busy = false
                    refresh()
                    status.text = message(error.message ?: "声音读取失败")
                }
            }
        }
    }

    // Measures the current audio and shows the trim sliders. `expected` reuses the current
    // generation because withLocalAudio may have just claimed it and this callback runs in that
    // same step.
    internal fun openTrim() {
        if (busy || recorder != null) return
        stopPlayback()
        withLocalAudio { source ->
            val expected = generation
            busy = true
            refresh()
            thread {
                val duration = runCatching {
                    val extractor = MediaExtractor()
                    try {
                        extractor.setDataSource(source.absolutePath)
                        val track = (0 until extractor.trackCount).first { index ->
                            extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)
                                ?.startsWith("audio/") == true
                        }
                        // The track duration is in microseconds. For example, 12,345,678 µs
                        // becomes 12,345 ms. A file with no audio track makes first() throw, which
                        // shows the "cannot trim" message.
                        extractor.getTrackFormat(track).getLong(MediaFormat.KEY_DURATION) / 1_000
                    } finally {
                        extractor.release()
                    }.toInt()
                }
                duration.onSuccess { value ->
                    handler.post {
                        if (!isShowing || expected != generation) return@post
                        durationMillis = value
                        // Start can reach at most duration − 5,000 ms, so a window of at least 5 s
                        // always fits. For clips shorter than that the start max becomes 0.
                        startSlider.max = max(value - 5_000, 0)
                        endSlider.max = value
                        startSlider.progress = 0
                        endSlider.progress = value
                        trim.visibility = View.VISIBLE
                        trimLabel.text = "00:00 - ${time(value)}"
                        busy = false
                        refresh()
                    }
                }.onFailure {
                    handler.post {
                        if (!isShowing || expected != generation) return@post
                        busy = false
                        refresh()
                        status.text = localize("声音无法裁剪，请更换文件")
                    }
                }
            }
        }
    }

    // Copies the selected AAC samples into a new file without re-encoding. The result then goes
    // through importLocal, which re-validates it and replaces the current slot. Windows under 5 s,
    // or slots with no local file, are ignored.
    private fun applyTrim() {
        if (busy || recorder != null) return
        if (endSlider.progress - startSlider.progress < 5_000) return
        val source = localAudio ?: return
        // Slider positions are milliseconds; the extractor uses microseconds, hence ×1,000.
        val start = startSlider.progress.toLong() * 1_000
        val end = endSlider.progress.toLong() * 1_000
        // Drops the last extension from the name, or keeps the whole name if it has none, then
        // appends the localized trim suffix and ".m4a".
        val fileName = "${voice.name.substringBeforeLast('.', voice.name)} - ${localize("裁剪")}.m4a"
        val expected = ++generation
        busy = true
        refresh()
        thread {
            val trimmed = runCatching {
                val target = File(directory, "trim-${UUID.randomUUID()}.m4a")
                val extractor = MediaExtractor()
                var muxer: MediaMuxer? = null
                var started = false
                try {
                    extractor.setDataSource(source.absolutePath)
                    val track = (0 until extractor.trackCount).first { index ->
                        extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)
                            ?.startsWith("audio/") == true
                    }
                    val format = extractor.getTrackFormat(track)
                    // Only an AAC track is accepted, because samples are copied as they are into
                    // an MPEG-4 container.
                    if (format.getString(MediaFormat.KEY_MIME) != MediaFormat.MIMETYPE_AUDIO_AAC) {
                        throw IllegalArgumentException(
                            localize("此文件不能直接裁剪，请使用 M4A/AAC 录音")
                        )
                    }
                    extractor.selectTrack(track)
                    extractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                    muxer = MediaMuxer(target.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                    val output = muxer.addTrack(format)
                    muxer.start()
                    started = true
                    val buffer = ByteBuffer.allocate(1_048_576)
                    val info = MediaCodec.BufferInfo()
                    var offset = -1L
                    while (true) {
                        buffer.clear()
                        val size = extractor.readSampleData(buffer, 0)
                        val sample = extractor.sampleTime
                        // Reading stops at the first sample at or past `end`. Samples before
                        // `start` that the sync seek lands on are skipped.
                        if (size < 0 || sample >= end) break
                        if (sample >= start) {
                            // Timestamps are shifted so the first kept sample starts at zero. For
                            // example, a first kept sample at 3,010,000 µs is written at 0.
                            if (offset < 0) offset = sample
                            info.set(0, size, sample - offset, 0)
                            muxer.writeSampleData(output, buffer, info)
                        }
                        extractor.advance()
                    }
                    if (offset < 0) {
                        throw IllegalArgumentException(
                            localize("裁剪范围没有声音")
                        )
                    }
                } finally {
                    extractor.release()
                    // Stopping a muxer that never started throws, so stop runs only after start
                    // succeeded. Release always runs.
                    if (started) runCatching { muxer?.stop() }
                    muxer?.release()
                }
                target
            }
            // busy is cleared before importLocal, which claims a new generation and sets busy
            // again for its own validation.
            trimmed.onSuccess { file ->
                handler.post {
                    if (!isShowing || expected != generation) return@post
                    busy = false
                    importLocal(file, fileName)
                }
            }.onFailure { error ->
                handler.post {
                    if (!isShowing || expected != generation) return@post
                    busy = false
                    refresh()
                    status.text = message(error.message ?: "裁剪失败，原声音已保留")
                }
            }
        }
    }

    // Returns the length in milliseconds, or throws a user-facing message. Files must be 1 to
    // 10,485,760 bytes, so an empty file also gets the size message.
    private fun validateAudio(file: File): Int {
        if (file.length() !in 1L..<10_485_761L) {
            throw IllegalArgumentException(localize("声音文件不能超过 10MB"))
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            val duration = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )?.toLongOrNull() ?: 0L
            // Missing or unparsable metadata counts as 0 and is rejected. The accepted range is
            // 5,000 to 60,200 ms, which leaves 200 ms of slack over one minute.
            if (duration !in 5_000L..<60_201L) {
                throw IllegalArgumentException(
                    localize("参考声音须为 5–60 秒，建议清晰朗读 10–20 秒")
                )
            }
            duration.toInt()
        } finally {
            retriever.release()
        }
    }

    // Extension from the MIME type. If the type is unknown, it falls back to the file name's
    // suffix, or to "m4a" when the name has no dot.
    private fun audioExtension(draft: MainActivity.ResourceReferenceDraft): String =
        MimeTypeMap.getSingleton().getExtensionFromMimeType(draft.mimeType)
            ?: draft.fileName.substringAfterLast('.', "m4a")

    // Formats milliseconds as minutes:seconds, with negatives treated as zero and minutes not
    // wrapped. For example, 75,500 gives "01:15" and 3,600,000 gives "60:00".
    private fun time(ms: Int): String {
        val seconds = max(ms, 0) / 1_000
        return "%02d:%02d".format(Locale.ROOT, seconds / 60, seconds % 60)
    }
}
