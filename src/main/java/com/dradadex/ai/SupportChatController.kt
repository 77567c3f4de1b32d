/*
 * Runs a support chat screen. It builds the greeting, announcement banner, message list and
 * composer views, keeps the conversation in memory, and saves it to the store after each change.
 * Picked attachments are copied on a background thread into the store's attachments folder and
 * held in a pending list. The send button bundles them with the typed text into a message and
 * hands it to the injected send callback. History pages and live events arrive through
 * receiveHistory and receive; both merge by message id, sort by creation time and rebuild the list
 * through render. Background jobs post their results back to the main looper, and the closed flag
 * stops further UI work after close.
 */
package com.dradadex.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewParent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.text.DateFormat
import java.time.Instant
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * pick asks for URIs of a given kind. send delivers a JSON payload and reports through success or
 * failure callbacks. download fetches a URL into a file; its default calls completion(false) at
 * once, so remote attachments never load unless a real downloader is passed.
 */
internal class SupportChatController(
    private val context: Context,
    private val store: SupportChatStore,
    private val account: String,
    private val pick: (kind: String, completion: (List<Uri>) -> Unit) -> Unit,
    private val send: (payload: JSONObject, success: (JSONObject) -> Unit, failure: (String) -> Unit) -> Unit,
    private val download: (url: String, destination: File, completion: (Boolean) -> Unit) -> Unit = { _, _, done -> done(false) },
) {
    // Worker jobs post their results through this handler so views and lists are touched on the
    // main thread.
    private val main = Handler(Looper.getMainLooper())
    // The whole conversation, kept sorted by createdAt after each receive; render shows a window
    // of at most 100 of these.
    private val messages = mutableListOf<SupportMessage>()
    // Attachments staged for the next message. A placeholder is added first and replaced by id
    // once its copy finishes; the list never grows past 6 through the picker paths.
    private val pending = mutableListOf<SupportAttachment>()
    // Decoded previews keyed by attachment id. A concurrent map because the worker thread writes
    // it while render reads it on the main thread.
    private val thumbnails = ConcurrentHashMap<String, Bitmap>()
    // Ids with a download in flight; fetch refuses a second download for the same id while it is
    // here.
    private val downloads = mutableSetOf<String>()

    // Scrollable, selectable text capped at 96dp. It starts hidden, and applySupportContent sets
    // it GONE on every content update it accepts.
    val greetingView = SupportUi.label(context, "", 13f, Theme.text2).apply {
        visibility = View.GONE
        maxHeight = SupportUi.dp(context, 96)
        setTextIsSelectable(true)
        movementMethod = ScrollingMovementMethod()
        isVerticalScrollBarEnabled = true
    }
    private val announcementLabel = SupportUi.label(context, "", 13f, Theme.text).apply {
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }
    // Banner made visible only when applySupportContent finds an announcement with a non-blank
    // title and body; a tap opens the full dialog.
    val announcementView = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        visibility = View.GONE
        background = SupportUi.shape(context, Theme.alpha(Theme.gold, 0.09f))
        setPadding(dp(12), dp(8), dp(8), dp(8))
        minimumHeight = dp(44)
        addView(ImageView(context).apply {
            setImageResource(R.drawable.support_ic_announcement)
            imageTintList = ColorStateList.valueOf(Theme.gold)
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }, LinearLayout.LayoutParams(dp(16), dp(16)).apply { marginEnd = dp(10) })
        addView(announcementLabel, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        isFocusable = true
        setOnClickListener { showAnnouncement() }
    }
    // The validated announcement or null; announcementContent keeps the whole content object so
    // the dialog receives all of it.
    private var announcement: JSONObject? = null
    private var announcementContent = JSONObject()
    // Cleared and refilled by every render call.
    val messagesView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private lateinit var pendingView: LinearLayout
    // Assigned while composer is built; outside code can read it but not replace it.
    lateinit var input: EditText; private set
    private lateinit var sendButton: ImageButton
    // True from submit until the send outcome is known. It disables the send button and makes a
    // second submit return early, so only one send runs at a time.
    private var sending = false
    internal val isReady get() = loaded
    private var closed = false
    // Set once store.load delivers the saved history. Until then receive drops events and the send
    // button stays disabled.
    private var loaded = false
    // Highest content revision applied so far; applySupportContent ignores anything lower.
    private var contentRevision = 0
    private var hasMore = false
    // Oldest sequence number from the server, used as the before cursor when paging older history;
    // 0 means no cursor yet.
    private var historyBefore = 0L
    // When true, render shows up to 100 messages starting at historyWindowId instead of the newest
    // 100.
    private var viewingOlder = false
    private var historyWindowId = ""
    private var announcementDialog: SupportAnnouncementDialog? = null
    internal val conversationId get() = store.conversationId
    // Sent only with latest-history queries, and only until a response carrying messages clears
    // it.
    private var entryId: String? = UUID.randomUUID().toString()
    internal var onReady: (() -> Unit)? = null
    // Bridges the announcement dialog's requests to the host. When unset, the dialog receives a
    // localized failure instead.
    internal var loadAnnouncements: ((JSONObject, (JSONObject) -> Unit, (String) -> Unit) -> Unit)? = null
    internal var playVideo: ((File) -> Unit)? = null
    internal var onLoadOlder: (() -> Unit)? = null
    internal var onReadVisible: ((Long) -> Unit)? = null
    // Highest seq seen by receive; reported through onReadVisible when the bottom of the list is
    // on screen.
    private var latestSequence = 0L

    // True only when the list is shown, not in older mode, the window has focus (a non-Activity
    // context counts as focused) and the view is within 44dp of the bottom. For example, content
    // bottom 2000, viewport 800 and scrollY 1170 leave 30 px, which is under dp(44), so the result
    // is true.
    internal val isReadingLatest: Boolean get() {
        val scroll = messageScroll ?: return false
        if (closed || viewingOlder || !messagesView.isShown) return false
        val focused = (context as? Activity)?.hasWindowFocus() != false
        val bottom = scroll.getChildAt(0)?.bottom ?: 0
        return focused && bottom - scroll.height - scroll.scrollY < dp(44)
    }
    internal val canSend get() = sendButton.isEnabled
    // Nearest ScrollView ancestor of messagesView, or null while the list sits in no ScrollView.
    private val messageScroll get() = generateSequence<ViewParent>(messagesView.parent) { it.parent }
        .firstNotNullOfOrNull { it as? ScrollView }
    // Image views rendered with the gallery placeholder, paired with their attachment, so
    // loadVisibleThumbnails can fill the visible ones later; cleared by every render.
    private val imageViews = mutableListOf<Pair<SupportAttachment, ImageView>>()

    // Property initializers run in declaration order, so pendingView, input and sendButton are
    // assigned here before the init block's load callback calls render or updateSend.
    val composer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        background = SupportUi.shape(context, Theme.surface, border = Theme.line2)
        setPadding(dp(6), dp(6), dp(6), dp(6))
        pendingView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addView(pendingView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        input = EditText(context).apply {
            hint = localizedString("请输入消息内容")
            contentDescription = localizedString("反馈内容")
            setTextColor(Theme.text)
            setHintTextColor(Theme.text3); textSize = 14f
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 1; maxLines = 4; minHeight = dp(48)
            gravity = android.view.Gravity.CENTER_VERTICAL
            background = SupportUi.shape(
                context,
                Theme.alpha(Theme.foreground, 0.045f),
                border = Theme.line
            )
            setPadding(dp(12), dp(10), dp(12), dp(10))
            // The same 5000 limit is checked by hand when an emoji is inserted, since replace on
            // the Editable goes through this filter too.
            filters = arrayOf(InputFilter.LengthFilter(5000))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = Unit
                // Every edit re-evaluates whether sending is allowed.
                override fun onTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) = updateSend()
                override fun afterTextChanged(s: Editable?) = Unit
            })
        }
        val row = LinearLayout(context).apply { gravity = android.view.Gravity.CENTER_VERTICAL; isBaselineAligned = false }
        // The attach button refuses at 6 pending items. Otherwise only the room left is taken from
        // the picked URIs: with 4 pending and 5 picked, take(2) adds just the first 2.
        row.addView(SupportUi.icon(context, "添加附件", R.drawable.support_ic_add) { SupportAttachmentPicker.show(context) { kind ->
                if (pending.size >= 6) notice("最多添加 6 个附件") else
                pick(kind) { uris -> uris.take(6 - pending.size).forEach { uri -> addAttachment(uri, kind) } }
            } }.apply { background = null }, LinearLayout.LayoutParams(dp(48), dp(48)))
        row.addView(input, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        row.addView(SupportUi.icon(context, "Emoji", R.drawable.support_ic_emoji) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(input.windowToken, 0)
            input.clearFocus()
            SupportEmojiPicker.show(context) { glyph ->
                val start = input.selectionStart.coerceAtLeast(0)
                val end = input.selectionEnd.coerceAtLeast(start)
                if (input.length() - (end - start) + glyph.length <= 5000) {
                    input.text.replace(start, end, glyph)
                }
            }
        }.apply { background = null }, LinearLayout.LayoutParams(dp(48), dp(48)))
        sendButton = SupportUi.icon(context, "发送", android.R.drawable.ic_menu_send) { sendCurrent() }
        sendButton.background = SupportUi.shape(context, Theme.actionFill)
        sendButton.imageTintList = ColorStateList.valueOf(Theme.onAction)
        row.addView(sendButton, LinearLayout.LayoutParams(dp(48), dp(48)))
        addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // Starts disabled because loaded is still false.
        updateSend()
    }

    init {
        // Saved messages are appended once, then the controller is marked ready; a close before
        // the load finishes drops the result.
        store.load { previous ->
            if (closed) return@load
            messages += previous
            loaded = true
            render(); updateSend()
            onReady?.invoke()
            // Decode thumbnails for the most recent attachments in the background.
            worker.execute {
                // Only attachments of the last 20 messages are considered, and of those the last
                // 12. For example, 20 messages with 3 attachments each give 60 candidates, and
                // only the final 12 are decoded.
                previous.takeLast(20).flatMap { it.attachments }.takeLast(12).forEach {
                    thumbnail(it)?.let { image -> thumbnails.put(it.id, image) }
                }
                // A second render swaps the decoded bitmaps in for the placeholders drawn by the
                // first.
                main.post { render() }
            }
        }
    }

    private fun dp(value: Int) = SupportUi.dp(context, value)

    private fun localizedString(value: String) = dradaDexLocalized(context, value)

    private fun notice(value: String) {
        if (!closed) {
            Toast.makeText(context, dradaDexUserVisibleMessage(context, value), Toast.LENGTH_SHORT).show()
        }
    }

    // After close, render, renderPending, receive and notice do nothing. The dialog is dismissed
    // and pending copies are deleted on the worker; files referenced by messages are left in
    // place.
    fun close() {
        closed = true; announcementDialog?.dismiss()
        // A blank path marks a placeholder still copying. Its file is removed later by
        // addAttachment's completion, which no longer finds the id in pending.
        val paths = pending.map { it.localPath }.filter { it.isNotBlank() }
        pending.clear()
        worker.execute { paths.forEach { File(it).delete() } }
    }

    // Sending needs history loaded, no send in flight, every pending item in status ready, and
    // either non-blank text or at least one attachment. A failed item therefore blocks sending
    // until it is removed.
    private fun updateSend() {
        sendButton.isEnabled = loaded && !sending &&
            pending.all { it.status == "ready" } &&
            (input.text.isNotBlank() || pending.isNotEmpty())
        sendButton.alpha = if (sendButton.isEnabled) 1f else .5f
        sendButton.contentDescription = localizedString(if (sending) "发送中" else "发送")
    }
    // Adds a placeholder right away, copies and validates the content on the worker, then swaps
    // the result into pending by id on the main thread.
    internal fun addAttachment(uri: Uri, kind: String) {
        if (closed) return
        if (pending.size >= 6) return notice("最多添加 6 个附件")
        val id = UUID.randomUUID().toString()
        // The picker's kind labels only this placeholder; the final kind is recomputed from the
        // resolved MIME type.
        pending += SupportAttachment(id, localizedString("附件"), "application/octet-stream", kind)
        renderPending()
        worker.execute {
            var target: File? = null
            val result = runCatching {
                val resolver = context.contentResolver
                var mime = resolver.getType(uri) ?: "application/octet-stream"
                var name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                    ?.takeIf(String::isNotBlank) ?: "attachment"
                // An unknown or missing type falls back to octet-stream and so to the kind file.
                val attachmentKind = when {
                    mime.startsWith("video/") -> "video"; mime.startsWith("image/") -> "image"; else -> "file"
                }
                val directory = File(store.directory, "attachments").apply { mkdirs() }
                val file = File(directory, id)
                // Recorded before copying starts so the failure and cancel paths can delete a
                // partial file.
                target = file
                var copiedBytes = 0L
                // The byte count is checked on every buffer, so an oversized source is aborted as
                // soon as it passes the per-kind limit rather than after a full copy. The error
                // text becomes the toast shown on failure.
                resolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var count: Int
                        while (input.read(buffer).also { count = it } >= 0) {
                            copiedBytes += count
                            if (copiedBytes > SupportAttachment.maxBytes(attachmentKind)) {
                                error("附件过大，请选择更小的文件")
                            }
                            output.write(buffer, 0, count)
                        }
                    }
                } ?: error("文件读取失败")
                // A source that opens but yields no bytes is rejected as empty.
                if (copiedBytes <= 0) error("文件为空，请重新选择")
                // HEIC/HEIF images are re-encoded as JPEG.
                if (mime == "image/heic" || mime == "image/heif") {
                    // The first pass reads only the dimensions. inSampleSize is the longest side
                    // divided by 4096: 8000 px gives 1 (full size) and 9000 px gives 2. The JPEG
                    // then overwrites the same file, and check throws if compress fails, sending
                    // the attachment down the failure path.
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(file.path, bounds)
                    val decode = BitmapFactory.Options().apply {
                        inSampleSize = maxOf(bounds.outWidth, bounds.outHeight)
                            .div(4096)
                            .coerceAtLeast(1)
                    }
                    val bitmap = BitmapFactory.decodeFile(file.path, decode)
                        ?: error("图片读取失败")
                    try {
                        file.outputStream().use { output ->
                            check(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output))
                        }
                    } finally {
                        bitmap.recycle()
                    }
                    // Size is re-measured after re-encoding and checked against the image limit.
                    // The extension is swapped: "IMG_1.heic" becomes "IMG_1.jpg", and a name with
                    // no dot such as "photo" becomes "photo.jpg".
                    copiedBytes = file.length(); mime = "image/jpeg"
                    name = name.substringBeforeLast('.', name) + ".jpg"
                    if (copiedBytes > SupportAttachment.maxBytes("image")) {
                        error("附件过大，请选择更小的文件")
                    }
                }
                // The display name is cut to 160 characters, and the item is marked ready with its
                // local copy path.
                SupportAttachment(
                    id, name.take(160), mime, attachmentKind,
                    copiedBytes, file.absolutePath, "ready"
                )
            }
            val attachment = result.getOrNull()
            // The preview is decoded here on the worker so the main thread only stores it.
            val preview = attachment?.let(::thumbnail)
            main.post {
                // Looked up by id because other items may have been removed while this copy ran.
                val index = pending.indexOfFirst { it.id == id }
                // The placeholder was removed or the chat closed while copying.
                if (index < 0 || closed) return@post worker.execute { target?.delete() }
                result.onSuccess {
                    // Total size of all pending attachments is limited to 64 MB.
                    if (pending.sumOf(SupportAttachment::byteCount) + it.byteCount > 67_108_864L) {
                        File(it.localPath).delete()
                        pending[index] = pending[index].copy(status = "failed")
                        notice("附件总大小不能超过 64 MB")
                        return@onSuccess
                    }
                    pending[index] = it
                    if (preview != null) thumbnails.put(id, preview)
                }
                result.onFailure { error ->
                    target?.delete()
                    pending[index] = pending[index].copy(status = "failed")
                    notice(error.message ?: "文件读取失败")
                }
                renderPending()
            }
        }
    }
    // Rebuilds every pending row: a thumbnail when one is decoded, the name with a failed or
    // processing suffix, and a delete button that drops the item by id and deletes its file on the
    // worker.
    private fun renderPending() {
        if (closed) return
        pendingView.removeAllViews()
        for (item in pending) {
            val row = LinearLayout(context).apply { gravity = android.view.Gravity.CENTER_VERTICAL }
            thumbnails.get(item.id)?.let { image ->
                row.addView(ImageView(context).apply {
                    setImageBitmap(image); scaleType = ImageView.ScaleType.CENTER_CROP
                    contentDescription = localizedString("查看附件") + " " + item.fileName
                    setOnClickListener { preview(item) }
                }, LinearLayout.LayoutParams(dp(64), dp(48)).apply { rightMargin = dp(8) })
            }
            val status = when (item.status) {
                "failed" -> " · ${localizedString("失败")}"
                "processing" -> " · ${localizedString("处理中")}"
                else -> ""
            }
            row.addView(SupportUi.label(
                context,
                item.fileName + status,
                12f,
                if (item.status == "failed") Theme.red else Theme.text2
            ).apply {
                maxLines = 2; setOnClickListener { preview(item) }
            }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            row.addView(SupportUi.icon(context, "删除附件", android.R.drawable.ic_menu_close_clear_cancel) {
                pending.removeAll { it.id == item.id }
                worker.execute { java.io.File(item.localPath).takeIf(java.io.File::isFile)?.delete() }
                renderPending()
            }, LinearLayout.LayoutParams(dp(44), dp(44)))
            pendingView.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                bottomMargin = dp(6)
            })
        }
        // The section collapses when nothing is pending, and send enablement is recomputed because
        // pending changed.
        pendingView.visibility = if (pending.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        updateSend()
    }
    // The guard lets callers outside the button obey the same rules. pending is copied with toList
    // before being cleared, the text is trimmed, and older mode is left so the new message is in
    // view. It is saved as sending before submit runs.
    internal fun sendCurrent() {
        if (!sendButton.isEnabled) return
        val message = SupportMessage(
            sender = "user", text = input.text.toString().trim(),
            attachments = pending.toList(), status = "sending"
        )
        viewingOlder = false
        messages.add(message); pending.clear(); input.setText("")
        renderPending(); persist(); render(); submit(message)
    }
    // Also used by the retry label, so a failed message is resent with its original id.
    // supportCount is snapshotted so an inline reply is added only if no support message arrives
    // meanwhile.
    private fun submit(message: SupportMessage) {
        if (sending) return; sending = true; message.status = "sending"
        updateSend(); render()
        val supportCount = messages.count { it.sender == "support" }
        worker.execute {
            // The payload is built on the worker, and any exception while building it is captured
            // and turned into a send failure.
            val payloadResult = runCatching {
                JSONObject().put("conversationId", store.conversationId)
                    .put("clientMessageId", message.id)
                    .put("content", message.text)
                    .put("account", account)
                    .put("attachments", JSONArray(message.attachments.map(SupportAttachment::payload)))
            }
            main.post {
                // If the chat closed meanwhile, the message is saved as failed instead of being
                // left in the sending state.
                if (closed) {
                    sending = false
                    message.status = "failed"
                    persist()
                    return@post
                }
                payloadResult.onFailure {
                    fail(message, it.message ?: "附件读取失败")
                }
                // onFailure above has already marked the message failed; this only stops the send.
                val payload = payloadResult.getOrElse {
                    return@post
                }
                send(
                    payload,
                    { envelope ->
                        val response = envelope.optJSONObject("result") ?: envelope
                        when {
                            !response.optBoolean("accepted", false) ->
                                fail(message, response.optString("reason", "发送失败"))
                            // Even an accepted message fails if any attachment entry comes back
                            // with status rejected.
                            response.optJSONArray("attachments")?.let { values ->
                                (0 until values.length()).any {
                                    values.getJSONObject(it).optString("status") == "rejected"
                                }
                            } == true -> fail(message, "附件保存失败，请重试")
                            else -> {
                                sending = false; message.status = "sent"
                                val reply = response.optString("reply")
                                // Only add the reply if no support message arrived in the meantime.
                                if (reply.isNotBlank() && messages.count { it.sender == "support" } == supportCount) {
                                    // The id "reply_" plus feedbackId (for example "reply_42", or
                                    // the client id when feedbackId is absent) is what receive
                                    // checks to drop the server's echo of this reply.
                                    messages.add(SupportMessage(
                                        "reply_${response.optString("feedbackId", message.id)}",
                                        "support", reply
                                    ))
                                }
                                persist(); render(); updateSend()
                            }
                        }
                    },
                    { fail(message, it) })
            }
        }
    }
    // Clears the in-flight state and marks the message failed, which makes render show the retry
    // label.
    private fun fail(message: SupportMessage, error: String) {
        sending = false; message.status = "failed"; persist(); render(); updateSend(); notice("发送失败：$error")
    }
    // Saves the full list each time; a save error only produces a toast.
    private fun persist() { store.save(messages) { notice("记录失败：$it") } }

    // Leaves older mode, renders the newest window and signals onReady again.
    internal fun focusLatestMessages() {
        viewingOlder = false
        render(); onReady?.invoke()
    }
    // Reports the read position only when the user is at the bottom and a sequence has been seen.
    internal fun markVisibleRead() {
        if (isReadingLatest && latestSequence > 0) {
            onReadVisible?.invoke(latestSequence)
        }
    }
    // A latest query sends before 0 plus entryId while it is still set; an older query sends the
    // stored historyBefore cursor.
    internal fun historyQuery(older: Boolean = false) = JSONObject()
        .put("conversationId", conversationId).put("includeUserMessages", true)
        .put("language", dradaDexCurrentLanguageIdentifier()).put("before", if (older) historyBefore else 0L)
        .apply { if (!older) entryId?.let { put("entryId", it) } }
    fun receiveHistory(result: JSONObject, older: Boolean = false) {
        // entryId is dropped once any response carries messages, so later latest queries omit it.
        if (result.has("messages")) entryId = null
        // Content is applied only when it names no language or names the current one.
        result.optJSONObject("content")?.takeIf {
            !it.has("language") || it.optString("language") == dradaDexCurrentLanguageIdentifier()
        }?.let(::applySupportContent)
        val values = result.optJSONArray("messages") ?: return
        // The cursor moves on every older page, but a latest refresh sets it only while it is
        // still 0. With cursor 500, a refresh returning oldestSeq 900 leaves it at 500.
        if (older || historyBefore == 0L) {
            historyBefore = result.optLong("oldestSeq")
            hasMore = result.optBoolean("hasMore")
        }
        // An older page switches to older mode with the window starting at its first message. User
        // messages are matched by clientMessageId, the same id receive stores for them.
        if (older) {
            viewingOlder = true
            values.optJSONObject(0)?.let {
                historyWindowId = it.optString("sender").takeIf { it == "user" }
                    ?.let { _ -> it.optString("clientMessageId") }
                    ?.takeIf(String::isNotBlank)
                    ?: it.optString("id")
            }
        }
        // Each message is merged without its own save or render, then the list is saved and drawn
        // once.
        for (i in 0 until values.length()) values.optJSONObject(i)?.let { receive(it, false) }
        persist(); render()
    }
    // Equal revisions are re-applied and lower ones ignored: with revision 5 current, 4 is skipped
    // and 5 is applied again.
    internal fun applySupportContent(value: JSONObject) {
        if (closed || value.optInt("revision") < contentRevision) return
        contentRevision = value.optInt("revision")
        greetingView.visibility = android.view.View.GONE
        announcementContent = value
        // The banner shows only when the announcement has both a non-blank title and body.
        announcement = value.optJSONObject("announcement")?.takeIf {
            it.optString("title").isNotBlank() && it.optString("body").isNotBlank()
        }
        announcementLabel.text = announcement?.optString("title") ?: ""
        announcementView.contentDescription = announcementLabel.text
        announcementView.visibility = if (announcement == null) android.view.View.GONE else android.view.View.VISIBLE
        // An open dialog is refreshed with the new content.
        announcementDialog?.update(value)
    }
    // The dialog gets the whole content and a loader; a missing loadAnnouncements turns each
    // request into a localized failure.
    private fun showAnnouncement() {
        if (announcement == null) return
        val dialog = SupportAnnouncementDialog(context, announcementContent) { payload, success, failure ->
            loadAnnouncements?.invoke(payload, success, failure)
                ?: failure(localizedString("加载失败，请重试"))
        }
        dialog.show()
        announcementDialog = dialog
    }
    // Accepts either a bare message or one nested under "message". Events before loading or after
    // close are dropped.
    fun receive(event: JSONObject, updateUi: Boolean = true) {
        val value = event.optJSONObject("message") ?: event
        if (!loaded || closed) return
        latestSequence = maxOf(latestSequence, value.optLong("seq"))
        val sender = if (value.optString("sender") == "user") "user" else "support"
        // User messages are keyed by clientMessageId so the server copy replaces the locally sent
        // message with the same id. Other messages use id, or a random id that never merges.
        val id = (if (sender == "user") value.optString("clientMessageId") else "")
            .ifBlank { value.optString("id").ifBlank { UUID.randomUUID().toString() } }
        val index = messages.indexOfFirst { it.id == id }
        val text = value.optString("text").ifBlank { value.optString("content") }
        val attachments = value.optJSONArray("attachments") ?: JSONArray()
            // Entries that fail to parse are skipped. Local paths are carried over by position
            // from the existing message with this id, so the sender's own copies stay usable.
            val parsed = (0 until attachments.length()).mapNotNull { i ->
            runCatching { SupportAttachment.from(attachments.getJSONObject(i)).copy(localPath = messages.getOrNull(index)?.attachments?.getOrNull(i)?.localPath ?: "") }.getOrNull()
        }
        // Events with neither text nor attachments are ignored.
        if (text.isBlank() && parsed.isEmpty()) return
        // Skip the server echo of a reply that was just added locally.
        val last = messages.lastOrNull { it.sender == "support" }
        // Dropped only when the newest support message is a local reply_ entry with identical text
        // created under 15 seconds ago.
        if (last?.id?.startsWith("reply_") == true && last.text == text &&
            System.currentTimeMillis() - last.createdAt < 15_000
        ) return
        // createdAt is parsed as an ISO-8601 instant and falls back to the current time when
        // missing or unparsable.
        val createdAt = runCatching { Instant.parse(value.optString("createdAt")).toEpochMilli() }
            .getOrDefault(System.currentTimeMillis())
        val message = SupportMessage(id, sender, text, createdAt, parsed)
        // A replaced message takes the server timestamp and may move when the list is re-sorted.
        if (index >= 0) messages[index] = message else messages.add(message)
        messages.sortBy { it.createdAt }
        if (updateUi) { persist(); render(keepPosition = true) }
    }

    // keepPosition keeps the reader's place: if they were within 44dp of the bottom, the list
    // scrolls to the bottom again; otherwise their old scrollY is restored. Without keepPosition,
    // or with no scroll host, it always scrolls.
    private fun render(keepPosition: Boolean = false) {
        if (closed) return
        val scroll = messageScroll
        val oldY = scroll?.scrollY ?: 0
        val shouldScroll = if (!keepPosition || scroll == null) true else {
            (scroll.getChildAt(0)?.bottom ?: 0) - scroll.height - oldY < dp(44)
        }
        imageViews.clear()
        messagesView.removeAllViews()
        // Shown while the server reports more history; the host handles the actual paging.
        if (hasMore) messagesView.addView(
            SupportUi.label(
                context,
                if (dradaDexCurrentLanguageBase() == "zh") "加载更早消息" else "Load earlier messages",
                13f,
                Theme.gold
            ).apply {
                gravity = Gravity.CENTER
                minimumHeight = dp(44)
                setOnClickListener { onLoadOlder?.invoke() }
            }
        )
        if (viewingOlder) {
            messagesView.addView(
                SupportUi.label(
                    context,
                    if (dradaDexCurrentLanguageBase() == "zh") "回到最新消息" else "Latest messages",
                    13f,
                    Theme.gold
                ).apply {
                    minimumHeight = dp(44)
                    setOnClickListener { viewingOlder = false; render() }
                })
        }
        if (viewingOlder) messagesView.addView(SupportUi.label(
            context,
            if (dradaDexCurrentLanguageBase() == "zh") "查看后续消息" else "Newer messages",
            13f,
            Theme.gold
        ).apply {
            minimumHeight = dp(44)
            setOnClickListener {
                // Moves the window 50 messages on. With 300 messages and the window at 120, start
                // is 170, which is below 200, so 170 to 269 are shown. The next tap gives 220,
                // which is 200 or more, so older mode ends and the newest 100 show. An unknown
                // window id counts as index 0.
                val start = messages.indexOfFirst { it.id == historyWindowId }.coerceAtLeast(0) + 50
                if (start >= messages.size - 100) viewingOlder = false else historyWindowId = messages[start].id
                render()
            }
        })
        // Older mode shows 100 messages from the window start; otherwise the newest 100.
        val rendered = if (viewingOlder) {
            val start = messages.indexOfFirst { it.id == historyWindowId }.coerceAtLeast(0)
            messages.drop(start).take(100)
        } else messages.takeLast(100)
        for (message in rendered) {
            val user = message.sender == "user"
            val outer = LinearLayout(context).apply { gravity = if (user) android.view.Gravity.END else android.view.Gravity.START }
            val bubble = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL; setPadding(dp(12), dp(10), dp(12), dp(10))
                background = SupportUi.shape(
                    context,
                    if (user) Theme.alpha(Theme.gold, .10f) else Theme.surface2,
                    border = Theme.line
                )
            }
            if (message.text.isNotBlank()) bubble.addView(SupportUi.label(context, "").apply {
                text = message.text; setTextIsSelectable(true)
            })
            for (attachment in message.attachments) {
                // Images, and any attachment with a decoded thumbnail such as a video frame, get a
                // preview tile. Tiles without a bitmap are queued in imageViews for lazy loading.
                if (attachment.kind == "image" || thumbnails.get(attachment.id) != null) {
                    val image = ImageView(context).apply {
                        val bitmap = thumbnails.get(attachment.id)
                        if (bitmap != null) setImageBitmap(bitmap)
                        else setImageResource(android.R.drawable.ic_menu_gallery)
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        if (bitmap == null) imageViews += attachment to this
                        contentDescription = localizedString("查看附件") + " " + attachment.fileName
                        setOnClickListener { preview(attachment) }
                    }
                    bubble.addView(image, LinearLayout.LayoutParams(dp(144), dp(96)).apply { topMargin = dp(6) })
                }
                bubble.addView(SupportUi.label(context, attachment.fileName, 13f, Theme.gold).apply {
                    minimumHeight = dp(44); gravity = android.view.Gravity.CENTER_VERTICAL
                    contentDescription = localizedString("查看附件") + " " + attachment.fileName
                    setOnClickListener { preview(attachment) }
                })
            }
            // The message with id "welcome" gets no timestamp, status or retry label.
            if (message.id != "welcome") {
                val status = when (message.status) {
                    "sending" -> " · ${localizedString("发送中")}"
                    "failed" -> " · ${localizedString("发送失败")}"
                    else -> ""
                }
                bubble.addView(SupportUi.label(
                    context,
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(message.createdAt)) + status,
                    10f,
                    if (message.status == "failed") Theme.red else Theme.text3
                ).apply {
                    setPadding(0, dp(6), 0, 0)
                })
                // Retry goes straight to submit, which returns early while another send is in
                // flight.
                if (message.status == "failed") bubble.addView(SupportUi.label(context, "重试发送", 12f, Theme.gold).apply {
                    minimumHeight = dp(44)
                    gravity = android.view.Gravity.CENTER_VERTICAL; isClickable = true
                    setOnClickListener { submit(message) }
                })
            }
            // A 14% spacer on the opposite side pushes user bubbles right and support bubbles
            // left.
            if (user) outer.addView(View(context), LinearLayout.LayoutParams(0, 1, .14f))
            outer.addView(bubble, LinearLayout.LayoutParams(0, WRAP_CONTENT, .86f))
            if (!user) outer.addView(View(context), LinearLayout.LayoutParams(0, 1, .14f))
            messagesView.addView(outer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) })
        }
        // Posted so the rebuilt list has been laid out before scrolling. Older mode jumps to the
        // top; otherwise the list goes to the bottom or back to oldY. Each render replaces the
        // scroll listener, which lazy-loads thumbnails and reports reads.
        messagesView.post {
            (generateSequence<android.view.View>(messagesView) { it.parent as? android.view.View }
                .firstNotNullOfOrNull { it as? ScrollView })?.let { host ->
                val readingOlder = viewingOlder
                if (readingOlder || shouldScroll) host.fullScroll(
                    if (readingOlder) View.FOCUS_UP else View.FOCUS_DOWN
                )
                else host.scrollTo(0, oldY)
                host.setOnScrollChangeListener { _, _, _, _, _ ->
                    loadVisibleThumbnails(); markVisibleRead()
                }
            }
            messagesView.post { markVisibleRead() }
            loadVisibleThumbnails()
        }
    }

    // A non-ready item only gets a toast. A missing file is downloaded once and preview runs again
    // on success; a tap during that download only gets a toast.
    private fun preview(item: SupportAttachment) {
        val file = cachedFile(item)
        if (item.status != "ready") return notice("附件尚未就绪")
        if (!file.isFile) {
            if (item.id in downloads) return notice("附件正在加载")
            return fetch(item) { ok ->
                if (ok) preview(item) else notice("附件加载失败，请点击重试")
            }
        }
        when {
            // Decoded on the worker with inSampleSize = longest side / 1600, so a 4000 px image is
            // sampled by 2.
            item.mimeType.startsWith("image/") -> worker.execute {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                val decode = BitmapFactory.Options().apply {
                    inSampleSize = maxOf(bounds.outWidth, bounds.outHeight)
                        .div(1600)
                        .coerceAtLeast(1)
                }
                val image = BitmapFactory.decodeFile(file.absolutePath, decode)
                main.post {
                    if (closed || image == null) return@post
                    DradaDexAlertDialogBuilder(context).setTitle(item.fileName).setView(ImageView(context).apply {
                        setImageBitmap(image); adjustViewBounds = true; scaleType = ImageView.ScaleType.FIT_CENTER
                    }).setPositiveButton(localizedString("关闭"), null).show()
                }
            }
            item.mimeType.startsWith("video/") -> playVideo?.invoke(file) ?: notice("视频文件无法播放")
            else -> runCatching {
                val uri = FileProvider.getUriForFile(
                    context, "${context.packageName}.prompt-references", file
                )
                context.startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, item.mimeType)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }.onFailure { notice("未找到可以打开此文件的应用") }
        }
    }
    // Prefers the item's own local file. Otherwise it builds a fixed path from the id's letters
    // and digits plus an extension of at most 12 letters or digits: id "a-1_b" and name
    // "report.PDF" give "a1b.PDF".
    private fun cachedFile(item: SupportAttachment): File {
        if (item.localPath.isNotBlank() && File(item.localPath).isFile) {
            return File(item.localPath)
        }
        val extension = item.fileName.substringAfterLast('.', "")
            .filter(Char::isLetterOrDigit).take(12)
        val directory = File(store.directory, "attachments")
        return File(directory, item.id.filter(Char::isLetterOrDigit) +
            extension.takeIf(String::isNotBlank)?.let { ".$it" }.orEmpty())
    }
    // Reports true at once when the file is already cached. It reports false when there is no URL
    // or the id is already downloading. The completion is dropped after close.
    private fun fetch(item: SupportAttachment, done: (Boolean) -> Unit) {
        if (closed) return
        val file = cachedFile(item)
        if (file.isFile) return done(true)
        if (item.remoteUrl.isBlank() || !downloads.add(item.id)) return done(false)
        download(item.remoteUrl, file) { ok ->
            downloads.remove(item.id)
            if (!closed) done(ok)
        }
    }
    // Decodes from the cached path on the worker and sets the bitmap only if the view is still
    // attached, since render may have replaced it.
    private fun loadThumbnail(item: SupportAttachment, view: ImageView) {
        if (closed) return
        fetch(item) { ok ->
            if (!ok) return@fetch
            worker.execute {
                val path = cachedFile(item).absolutePath
                val image = thumbnail(item.copy(localPath = path))
                if (image != null) thumbnails.put(item.id, image)
                main.post { if (!closed && view.isAttachedToWindow && image != null) view.setImageBitmap(image) }
            }
        }
    }
    // Only views with some part on screen are loaded, skipping ids already decoded or already
    // downloading.
    private fun loadVisibleThumbnails() {
        imageViews.filter { (_, view) -> view.getGlobalVisibleRect(Rect()) }
            .forEach { (item, view) ->
                if (thumbnails.get(item.id) == null && item.id !in downloads) {
                    loadThumbnail(item, view)
                }
            }
    }
    // Returns null when the local file is missing or any step throws. For images, inSampleSize is
    // the longest side divided by 384 rounded up: 1000 px gives (1000+383)/384 = 3. Videos use the
    // nearest sync frame at time 0, scaled to 320 by 180, and the retriever is always released.
    private fun thumbnail(item: SupportAttachment): Bitmap? = runCatching {
        if (!File(item.localPath).isFile) return@runCatching null
        when {
            item.mimeType.startsWith("image/") -> {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(item.localPath, bounds)
                val decode = BitmapFactory.Options().apply {
                    inSampleSize = maxOf(bounds.outWidth, bounds.outHeight).plus(383).div(384).coerceAtLeast(1)
                }
                BitmapFactory.decodeFile(item.localPath, decode)
            }
            item.mimeType.startsWith("video/") -> MediaMetadataRetriever().run {
                try {
                    setDataSource(item.localPath)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 320, 180) else
                        getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.let {
                            // Below API 27 the full frame is scaled by hand, and the original is
                            // recycled when a new bitmap was made.
                            Bitmap.createScaledBitmap(it, 320, 180, true).also { scaled -> if (scaled != it) it.recycle() }
                        }
                } finally { release() }
            }
            else -> null
        }
    }.getOrNull()

    companion object {
        // One thread shared by every controller instance, so copies, decodes and deletes run one
        // at a time in the order they are queued.
        private val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "support-attachments")
        }
    }
}
