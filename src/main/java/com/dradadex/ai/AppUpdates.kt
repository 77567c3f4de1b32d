/*
 * Keeps the app on the newest direct-download build. It asks a releases endpoint what to install,
 * listens on a WebSocket for release events that trigger a new check, and shows a dialog for the
 * offered release. When the user accepts, it downloads the APK into the cache, verifies its
 * length, SHA-256, package, version and signers, and hands it to the system installer. Network and
 * verification callbacks post back through the main-thread Handler, so every mutable field is read
 * and written on the main thread. The host must call start and stop with its foreground lifecycle,
 * call dispose once at the end, and forward the installer's activity result to installerResult.
 */
package com.dradadex.ai

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * base is the server origin used for both HTTPS and WebSocket URLs, language supplies the
 * Accept-Language value and layout direction, and text maps message keys such as "update.title" to
 * display strings.
 */
internal class AppUpdates(
    private val activity: Activity,
    private val base: String,
    private val language: () -> String,
    private val text: (String) -> String
) {
    private val ui = Handler(Looper.getMainLooper())
    /**
     * Redirects are off, so a 3xx answer from the releases endpoint or the APK URL counts as
     * unsuccessful and is handled as a failed check or download.
     */
    private val http = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).followRedirects(false).followSslRedirects(false).build()
    /**
     * Shares the connection pool of http but has no read timeout, so an idle socket stays open.
     * The 25-second pings are what detect a dead connection and lead to onFailure.
     */
    private val realtime = http.newBuilder().readTimeout(0, TimeUnit.SECONDS).pingInterval(25, TimeUnit.SECONDS).build()
    private val prefs = activity.getSharedPreferences("client_updates", Activity.MODE_PRIVATE)
    /**
     * Runs only verification from install on one background thread, so hashing a large APK never
     * blocks the UI. dispose shuts it down.
     */
    private val verifier = Executors.newSingleThreadExecutor()
    /**
     * Read once at construction, so it stays the running build's version code for this object's
     * lifetime.
     */
    private val installed = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
    /**
     * Release ids the user chose to postpone. The set lives only in memory, and show ignores it
     * for required releases.
     */
    private val deferred = mutableSetOf<String>()
    private var current: ClientUpdate? = null
    private var dialog: Dialog? = null
    private var status: TextView? = null
    private var progress: ProgressBar? = null
    private var updateButton: Button? = null
    private var laterButton: Button? = null
    private var socket: WebSocket? = null
    private var download: Call? = null
    private var foreground = false
    private var pendingInstall = false
    private var awaitingPermission = false
    private var downloading = false
    private var retries = 0
    private var checking = false
    private var checkAgain = false
    /**
     * Revision from the last accepted releases response. A WebSocket event carrying the same
     * revision does not trigger another check.
     */
    private var revision = ""
    private var disposed = false
    /**
     * Kept as one instance so stop can remove a pending delayed reconnect with removeCallbacks.
     */
    private val reconnect = Runnable { connect() }

    companion object {
        /**
         * Lowercase hex with two digits per byte, the form compared against release.sha256 and
         * release.certificate.
         */
        private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
        /**
         * With includeHistory true on API 28+ and a single signer, it returns the whole
         * signing-certificate history, including rotated-out certificates. Otherwise it returns
         * the current signers, or the deprecated signatures field before API 28. Each certificate
         * is reduced to the hex SHA-256 of its bytes.
         */
        private fun signers(info: PackageInfo, includeHistory: Boolean) = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                val signing = info.signingInfo
                val signatures = if (includeHistory && signing != null && !signing.hasMultipleSigners()) signing.getSigningCertificateHistory() else signing?.getApkContentsSigners()
                (signatures ?: emptyArray())
            }
            else -> @Suppress("DEPRECATION") info.signatures ?: emptyArray()
        }.map { hex(MessageDigest.getInstance("SHA-256").digest(it.toByteArray())) }.toSet()
    }

    /**
     * Does nothing while already in the foreground or after dispose. A persisted required release
     * is restored first, so its dialog appears before the network answers.
     */
    fun start() {
        if (disposed || foreground) return
        foreground = true
        // A stored value that no longer parses is treated as absent rather than crashing.
        if (current == null) current = prefs.getString("required", null)?.let { runCatching { ClientUpdate.parse(JSONObject(it), installed) }.getOrNull() }
        show(); check(); connect()
        // Resumes an install whose verification finished while the activity was in the background.
        if (pendingInstall) { pendingInstall = false; current?.let { install(it) } }
        if (awaitingPermission) {
            awaitingPermission = false
            // Runs after returning from the unknown-sources settings screen: it installs if
            // permission was granted and shows the permission message otherwise.
            if (activity.packageManager.canRequestPackageInstalls()) current?.let { install(it) } else setState("update.permission", false)
        }
    }

    /**
     * Only the socket and the pending reconnect stop here. A running download or verification
     * continues, and a verification that finishes now sets pendingInstall for the next start.
     */
    fun stop() { foreground = false; ui.removeCallbacks(reconnect); socket?.cancel(); socket = null }
    /**
     * Final: start returns early afterwards, and shutdownNow interrupts any running verification.
     */
    fun dispose() { stop(); disposed = true; download?.cancel(); verifier.shutdownNow(); dialog?.dismiss(); dialog = null }

    /**
     * Only a non-OK result changes the UI. A successful install replaces the app, so this object
     * sees no further result.
     */
    fun installerResult(resultCode: Int) { if (resultCode != Activity.RESULT_OK) setState("update.failed", false) }

    private fun connect() {
        if (!foreground || disposed || socket != null) return
        val ws = base.replaceFirst("https://", "wss://").trimEnd('/') + "/api/mobile/ws?stream=releases"
        socket = realtime.newWebSocket(Request.Builder().url(ws).build(), object : WebSocketListener() {
            // Resetting retries on a successful open makes the next disconnect start again from a
            // one-second delay.
            override fun onOpen(webSocket: WebSocket, response: Response) { ui.post { retries = 0 } }
            override fun onMessage(webSocket: WebSocket, value: String) {
                val message = runCatching { JSONObject(value) }.getOrNull() ?: return
                if (message.optString("type") !in setOf("release.ready", "release.changed")) return
                // Events other than release.ready and release.changed are ignored. Both the
                // comparison and the check run on the main thread.
                ui.post { if (message.optString("revision") != revision) check() }
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)
            private fun lost(webSocket: WebSocket) {
                ui.post {
                    // Callbacks from a socket that stop cancelled or a newer socket replaced are
                    // ignored, so they cannot clear the live socket or schedule extra reconnects.
                    if (socket !== webSocket) return@post
                    // Delays run 1s, 2s, 4s, 8s, 16s, 32s, then 64s capped to 60s. retries keeps
                    // growing, but the shift stops at 6 so it cannot overflow.
                    socket = null
                    // Exponential backoff, capped at one minute
                    if (foreground && !disposed) ui.postDelayed(reconnect, minOf(60_000L, 1_000L shl retries++.coerceAtMost(6)))
                }
            }
        })
    }

    private fun check() {
        // Requests made while a check is in flight collapse into one rerun after it completes,
        // however many arrive.
        if (checking) { checkAgain = true; return }
        checking = true
        // The server receives the installed build and SDK level, so it decides which release, if
        // any, applies to this device.
        val url = "${base.trimEnd('/')}/api/mobile/releases?platform=android&channel=direct&arch=universal&build=$installed&sdk=${Build.VERSION.SDK_INT}"
        val call = http.newCall(Request.Builder().url(url).header("Accept-Language", language()).build())
        // An overall limit of 45 seconds per check, on top of the client's connect and read
        // timeouts.
        call.timeout().timeout(45, TimeUnit.SECONDS)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) = complete(null)
            // A non-2xx status, a missing body or invalid JSON all become null, which leaves the
            // current state untouched.
            override fun onResponse(call: Call, response: Response) = response.use { complete(if (it.isSuccessful) runCatching { JSONObject(it.body?.string().orEmpty()) }.getOrNull() else null) }
            private fun complete(body: JSONObject?) {
                ui.post {
                    checking = false
                    if (disposed) return@post
                    // Only schema version 1 responses with an "update" key are used. A JSON null
                    // update means nothing to install, while an update that fails to parse
                    // discards the whole response, including its revision.
                    if (body != null && body.optInt("schemaVersion") == 1 && body.has("update")) {
                        val release = body.optJSONObject("update")?.let { runCatching { ClientUpdate.parse(it, installed) }.getOrNull() }
                        if (release != null || body.isNull("update")) {
                            revision = body.optString("revision")
                            // A different release, including a change to or from none, cancels its
                            // download and drops its dialog so the next show builds a new one. The
                            // same id keeps both.
                            if (current?.id != release?.id) {
                                download?.cancel(); downloading = false; dialog?.dismiss(); dialog = null; current = release
                            }
                            // Only required releases are persisted, so start can force them after
                            // a restart even without network.
                            if (release != null && release.required) prefs.edit().putString("required", release.raw.toString()).apply()
                            else prefs.edit().remove("required").apply()
                            current = release
                            // Returns without changes if a dialog for this release is already
                            // showing.
                            show()
                        }
                    }
                    // Runs after checking is cleared, so the rerun actually sends a request.
                    if (checkAgain) { checkAgain = false; check() }
                }
            }
        })
    }

    /**
     * Rounds down. At density 2.0, dp(22) is 44 pixels.
     */
    private fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()

    /**
     * Also repoints status, progress, updateButton and laterButton at this dialog's views, which
     * setState and the download progress then update. A required release gets no Later button,
     * cannot be cancelled, and its Update button takes the full width.
     */
    internal fun createDialog(release: ClientUpdate): Dialog = DradaDexDialog(activity).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(!release.required); setCanceledOnTouchOutside(!release.required)
        val panel = object : LinearLayout(this@AppUpdates.activity) {
            // Caps the panel at 84% of the screen height
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                // For example, a 2000-pixel-high screen caps the panel at 1680 pixels.
                val maxHeight = (activity.resources.displayMetrics.heightPixels * 0.84f).toInt()
                // The parent's limit is honoured when it gives one. AT_MOST lets short content
                // stay smaller than the cap.
                val height = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    minOf(maxHeight, MeasureSpec.getSize(heightMeasureSpec))
                } else {
                    maxHeight
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
            }
        }.apply {
            tag = "update.panel"; orientation = LinearLayout.VERTICAL; setPadding(dp(22), dp(24), dp(22), dp(20))
            // Only the primary subtag is checked, so "ar-EG" and "ar" both give right-to-left.
            val rtlLanguages = setOf("ar", "he", "ur"); layoutDirection = if (language().substringBefore('-') in rtlLanguages) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            background = GradientDrawable().apply { setColor(Theme.surface2); cornerRadius = dp(8).toFloat(); setStroke(dp(1), Theme.goldBorder) }
        }
        val header = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        header.addView(ImageView(activity).apply {
            setImageResource(R.drawable.profile_ic_refresh); imageTintList = ColorStateList.valueOf(Theme.gold)
            setPadding(dp(10), dp(10), dp(10), dp(10)); importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            background = GradientDrawable().apply { setColor(Theme.goldSoft); cornerRadius = dp(8).toFloat() }
        }, LinearLayout.LayoutParams(dp(44), dp(44)).apply { marginEnd = dp(14) })
        header.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(label(text("update.title"), 20f, Theme.text, true).apply { tag = "update.title" })
            addView(label(release.version, 13f, Theme.gold, true).apply { tag = "update.version" }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(5) })
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        panel.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val notes = label(release.notes.joinToString("\n\n"), 14f, Theme.text2)
        val notesScroll = ScrollView(activity).apply { tag = "update.notes"; isFillViewport = false; addView(notes) }
        // The weight lets the notes take whatever height is left under the cap and scroll, keeping
        // the progress bar, status and buttons visible for long notes.
        panel.addView(notesScroll, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f).apply { topMargin = dp(20); bottomMargin = dp(18) })
        panel.addView(View(activity).apply { setBackgroundColor(Theme.line) }, LinearLayout.LayoutParams(MATCH_PARENT, dp(1)))
        progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100; visibility = View.GONE }
        panel.addView(progress, LinearLayout.LayoutParams(MATCH_PARENT, dp(6)).apply { topMargin = dp(12) })
        status = label("", 13f, Theme.text2).apply { visibility = View.GONE; setPadding(0, dp(10), 0, dp(10)) }
        panel.addView(status)

        val buttons = LinearLayout(activity).apply { tag = "update.actions"; orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; isBaselineAligned = false }
        updateButton = action(text("update.now"), true).apply { tag = "update.now"; setOnClickListener { beginDownload(release) } }
        // Postponing records the id before dismissing, so show will not reopen this release for
        // the rest of the object's life. Later and Update share the row in a 1 to 1.2 ratio.
        laterButton = if (release.required) null else action(text("update.later"), false).apply { tag = "update.later"; setOnClickListener { deferred.add(release.id); dismiss() }; buttons.addView(this, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginEnd = dp(12) }) }
        buttons.addView(updateButton, LinearLayout.LayoutParams(if (release.required) -1 else 0, WRAP_CONTENT, if (release.required) 0f else 1.2f))
        panel.addView(buttons, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) })

        setContentView(panel)
        // Back and outside touches defer the release just like Later, but only for optional
        // releases.
        setOnCancelListener { if (!release.required) deferred.add(release.id) }
    }

    private fun label(content: String, size: Float, color: Int, bold: Boolean = false) = TextView(activity).apply {
        text = content; textSize = size; setTextColor(color); if (bold) setTypeface(typeface, Typeface.BOLD); isSingleLine = false; setLineSpacing(dp(3).toFloat(), 1f)
    }

    private fun action(content: String, primary: Boolean) = Button(activity).apply {
        text = content; isAllCaps = false; isSingleLine = false; minHeight = dp(50); minimumWidth = 0; minWidth = 0; setPadding(dp(12), dp(12), dp(12), dp(12))
        // Disabled buttons use text3. Enabled ones use onAction for the primary action and text2
        // otherwise.
        textSize = 14f; setTypeface(typeface, Typeface.BOLD); setTextColor(ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(Theme.text3, if (primary) Theme.onAction else Theme.text2)))
        // Clears the theme tint so the ripple background below keeps its own colours.
        backgroundTintList = null
        val ripple = ColorStateList.valueOf(Theme.alpha(Theme.gold, .14f))
        val fill = GradientDrawable().apply { setColor(if (primary) Theme.actionFill else Color.TRANSPARENT); cornerRadius = dp(6).toFloat() }
        background = RippleDrawable(ripple, fill, null)
    }

    private fun show() {
        val release = current
        if (release == null) { dialog?.dismiss(); dialog = null; return }
        // A dismissed optional dialog stays non-null but not showing. Because its id is already in
        // deferred, it is not recreated.
        if (!foreground || disposed || activity.isFinishing || (!release.required && deferred.contains(release.id)) || dialog != null && dialog?.isShowing == true) return
        // Window sizing follows show(). The width is 384dp or the screen width minus 40dp,
        // whichever is smaller: on a 720-pixel screen at density 2, min(768, 640) gives 640.
        dialog = createDialog(release).apply { show(); window?.setBackgroundDrawableResource(android.R.color.transparent); window?.setLayout(minOf(dp(384), activity.resources.displayMetrics.widthPixels - dp(40)), WindowManager.LayoutParams.WRAP_CONTENT); window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); window?.setDimAmount(.64f) }
    }

    /**
     * busy also sets downloading, which blocks beginDownload. Verification therefore disables
     * repeat taps as well, and every non-busy state re-enables the buttons.
     */
    private fun setState(key: String, busy: Boolean, detail: String = "") {
        downloading = busy; status?.visibility = View.VISIBLE; status?.text = text(key) + detail
        updateButton?.isEnabled = !busy; laterButton?.isEnabled = !busy; progress?.visibility = if (busy) View.VISIBLE else View.GONE
    }

    /**
     * Keyed by release id, so a file left from an earlier session is reused but still goes through
     * install's verification.
     */
    private fun destination(release: ClientUpdate) = File(activity.cacheDir, "app-updates/${release.id}.apk")

    private fun beginDownload(release: ClientUpdate) {
        // Ignores taps while busy and taps from a dialog whose release has been replaced.
        if (downloading || current?.id != release.id) return
        if (destination(release).isFile) return install(release)
        setState("update.downloading", true); progress?.progress = 0
        val target = destination(release); target.parentFile?.mkdirs()
        val call = http.newCall(Request.Builder().url(release.url).build())
        call.timeout().timeout(15, TimeUnit.MINUTES)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) = failed(release, "update.failed")
            override fun onResponse(call: Call, response: Response) {
                // Data goes to a .part file and is renamed only after length and hash match, so
                // the final path never holds a partial download.
                val partial = File("${target.path}.part")
                try {
                    response.use {
                        if (!it.isSuccessful) throw java.io.IOException("HTTP " + it.code)
                        val body = it.body ?: throw java.io.IOException("EMPTY_BODY")
                        // A length of -1 means unknown and skips this check. The loop below still
                        // stops on any byte beyond release.bytes.
                        if (body.contentLength() >= 0L && body.contentLength() != release.bytes) throw java.io.IOException("LENGTH_MISMATCH")
                        val digest = MessageDigest.getInstance("SHA-256"); var received = 0L; var lastPercent = -1
                        body.byteStream().use { input -> partial.outputStream().use { output ->
                            val buffer = ByteArray(65_536)
                            while (true) {
                                val read = input.read(buffer); if (read < 0) break
                                received += read
                                if (received > release.bytes) throw java.io.IOException("LENGTH_EXCEEDED")
                                digest.update(buffer, 0, read); output.write(buffer, 0, read)
                                // For example, 12,500,000 of 50,000,000 bytes gives 25. A post
                                // happens only when the whole percentage changes, so there are at
                                // most 101 UI updates.
                                val percent = (received * 100 / release.bytes).toInt()
                                if (percent != lastPercent) { lastPercent = percent; ui.post { if (current?.id == release.id) { progress?.progress = percent; status?.text = text("update.downloading") + " " + percent + "%" } } }
                            }
                        } }
                        // A failed require throws IllegalArgumentException, which the catch maps
                        // to "update.invalid". I/O errors and others map to "update.failed".
                        require(received == release.bytes && hex(digest.digest()) == release.sha256)
                        // verify runs here on the download callback thread, then again in install
                        // before the installer launches.
                        require(partial.renameTo(target)); verify(target, release)
                    }
                    ui.post { if (!disposed && current?.id == release.id) { setState("update.installing", false); install(release) } }
                } catch (error: Exception) {
                    // Both files are removed, so a later tap always starts a fresh download.
                    partial.delete(); target.delete(); failed(release, if (error is IllegalArgumentException) "update.invalid" else "update.failed")
                }
            }
        })
        download = call
    }

    /**
     * Posted to the main thread, and dropped after dispose or once a different release has
     * replaced this one.
     */
    private fun failed(release: ClientUpdate, key: String) { ui.post { if (!disposed && current?.id == release.id) setState(key, false) } }

    /**
     * Throws on any mismatch. It checks size and SHA-256 against the announcement, then that the
     * archive has this app's package name, exactly the announced build, and a build newer than the
     * installed one.
     */
    internal fun verify(file: File, release: ClientUpdate) {
        require(file.length() == release.bytes)
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input -> val buffer = ByteArray(65_536); while (true) { val read = input.read(buffer); if (read < 0) break; digest.update(buffer, 0, read) } }
        require(hex(digest.digest()) == release.sha256)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val archive = activity.packageManager.getPackageArchiveInfo(file.path, flags) ?: error("APK_INVALID")
        // Read again here with signing flags. The installed field holds only the version code.
        val installed = activity.packageManager.getPackageInfo(activity.packageName, flags)
        require(archive.packageName == activity.packageName && PackageInfoCompat.getLongVersionCode(archive) == release.build && release.build > PackageInfoCompat.getLongVersionCode(installed))
        // Every current signer must appear in the archive's signing history, and the archive must be signed with the announced certificate
        val ownSigners = signers(installed, false)
        // An empty signer set for the running app fails the check instead of passing vacuously.
        require(ownSigners.isNotEmpty() && ownSigners.all { signers(archive, true).contains(it) } && signers(archive, false).contains(release.certificate))
    }

    /**
     * Returns quietly in the background or after dispose. The user can then retry from the dialog,
     * where beginDownload finds the cached file.
     */
    private fun install(release: ClientUpdate) {
        if (!foreground || disposed) return
        setState("update.verifying", true)
        verifier.execute {
            // An APK that fails verification is deleted, so the next attempt downloads it again.
            try { verify(destination(release), release) } catch (_: Exception) { destination(release).delete(); return@execute failed(release, "update.invalid") }
            ui.post {
                if (disposed || current?.id != release.id) return@post
                // If the activity left the foreground during verification, the install waits for
                // the next start.
                if (foreground) launchInstaller(release) else { pendingInstall = true; setState("update.installing", false) }
            }
        }
    }

    private fun launchInstaller(release: ClientUpdate) {
        setState("update.installing", false)
        try {
            // Without install permission, it opens the settings screen for this package, and start
            // finishes the flow on return.
            if (!activity.packageManager.canRequestPackageInstalls()) {
                setState("update.permission", false); awaitingPermission = true
                return activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName)))
            }
            // The authority is the package name plus ".updates". getUriForFile throws if that
            // provider does not cover the cache path, and the catch shows "update.failed".
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".updates", destination(release))
            // EXTRA_RETURN_RESULT makes the installer report back to the activity under request
            // code INSTALLER_REQUEST, which the host passes to installerResult.
            activity.startActivityForResult(Intent(Intent.ACTION_INSTALL_PACKAGE).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_RETURN_RESULT, true), INSTALLER_REQUEST)
        } catch (_: Exception) { setState("update.failed", false) }
    }
}
