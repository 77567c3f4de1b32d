/*
 * Collects in-app support diagnostics for the running process and passes each event to whichever
 * SupportDiagnostics logger was last given to use(). The first use() call also starts a
 * main-thread stall watchdog, chains an uncaught-exception hook and queues a one-time scan of
 * system-recorded process exits. foreground() and background() keep the foreground clock and reset
 * the watchdog's heartbeat. summary() reads that clock together with device, memory, network and
 * display state, and passes the resulting JSON to its callback on the main thread.
 */
package com.dradadex.ai

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

internal object SupportDiagnosticsRuntime {
    /**
     * Made once when the object loads, so every event and summary from one process shares the same
     * id.
     */
    val sessionId: String = UUID.randomUUID().toString()
    /**
     * A monotonic timestamp taken when the object loads; summary() subtracts it to get uptime, so
     * changes to the wall clock do not affect the result.
     */
    private val start = SystemClock.elapsedRealtime()
    private val startedAt: String = Instant.now().toString()

    @Volatile private var active: SupportDiagnostics? = null
    /**
     * Zero means the app is in the background; the watchdog and summary() both test it for this.
     */
    @Volatile private var foregroundStart = 0L
    /**
     * Total milliseconds of foreground time from finished foreground spells only; the current
     * spell is added when summary() runs.
     */
    private var foregroundTotal = 0L
    private var installed = false

    private val mainHeartbeat = AtomicLong(SystemClock.elapsedRealtime())
    private val stallStarted = AtomicLong(0L)
    private val stallReported = AtomicBoolean(false)

    fun record(event: String, metadata: JSONObject = JSONObject(), level: String = "info") {
        // Events are dropped if use() has not been called yet.
        active?.record(event, metadata = metadata, level = level)
    }

    fun use(context: Context, logger: SupportDiagnostics) {
        active = logger
        // Later calls only replace the logger that receives events, so the watchdog, the exception
        // hook and the exit scan are set up only once.
        if (installed) return
        installed = true
        val mainHandler = Handler(Looper.getMainLooper())
        // Watchdog: while in the foreground, reports when the main thread has not run a posted heartbeat for 2 s.
        Executors.newSingleThreadScheduledExecutor { runnable -> Thread(runnable, "support-main-watchdog").apply { isDaemon = true } }
            .scheduleAtFixedRate({
                // A blocked main thread is not reported while in the background.
                if (foregroundStart <= 0L) return@scheduleAtFixedRate
                val now = SystemClock.elapsedRealtime()
                val delay = now - mainHeartbeat.get()
                // The compareAndSet makes sure only one warning is sent per stall. For example,
                // with a heartbeat at 10,000 ms and a tick at 12,500 ms, the delay is 2,500 ms and
                // the stall is recorded.
                if (delay >= 2_000 && stallReported.compareAndSet(false, true)) {
                    // Saves the last heartbeat before the stall, so the recovery duration covers
                    // the whole block and not just the time since it was detected.
                    stallStarted.set(mainHeartbeat.get())
                    record("ui.main_thread_stall", JSONObject().put("delayMs", delay), "warning")
                }
                // Each tick posts a new heartbeat. If the stall above began at a 10,000 ms
                // heartbeat and the main thread runs again at 15,000 ms, the recovery event
                // reports 5,000 ms.
                mainHandler.post {
                    mainHeartbeat.set(SystemClock.elapsedRealtime())
                    if (stallReported.getAndSet(false)) {
                        record("ui.main_thread_recovered", JSONObject().put("durationMs", SystemClock.elapsedRealtime() - stallStarted.get()), "warning")
                    }
                }
            }, 2, 1, TimeUnit.SECONDS)

        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The finally block makes sure the previous handler still runs, or the process is killed,
        // even if recording the fatal error throws.
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                active?.recordFatal(error, thread)
            } finally {
                previous?.uncaughtException(thread, error) ?: run {
                    android.os.Process.killProcess(android.os.Process.myPid())
                    kotlin.system.exitProcess(1)
                }
            }
        }

        logger.record("app.launch", metadata = JSONObject().put("collection", "app_only"))
        val appContext = context.applicationContext
        // Reports system-recorded process exits newer than the last one already reported.
        SupportDiagnostics.executor.execute {
            // Historical exit reasons are only available from API 30 (Android R).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return@execute
            // Any failure is swallowed. Because the marker below is then not saved, the same exits
            // are checked again on the next launch.
            runCatching {
                val prefs = appContext.getSharedPreferences("diagnostic-system-exits", Context.MODE_PRIVATE)
                val last = prefs.getLong("last", 0L)
                val manager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Asks for at most 10 recent exits for this package, with no pid filter.
                val reasons = manager.getHistoricalProcessExitReasons(appContext.packageName, 0, 10)
                // Only crash, native crash, ANR and low-memory exits newer than the saved marker
                // are reported, oldest first.
                reasons.filter { it.timestamp > last && it.reason in listOf(
                    ApplicationExitInfo.REASON_CRASH,
                    ApplicationExitInfo.REASON_CRASH_NATIVE,
                    ApplicationExitInfo.REASON_ANR,
                    ApplicationExitInfo.REASON_LOW_MEMORY
                ) }.sortedBy { it.timestamp }.forEach { exit ->
                    val metadata = JSONObject()
                        .put("source", "ApplicationExitInfo")
                        .put("scope", "device_system_report")
                        .put("reason", exit.reason)
                        .put("timestamp", Instant.ofEpochMilli(exit.timestamp).toString())
                        .put("process", exit.processName)
                        .put("pssKb", exit.pss)
                        .put("rssKb", exit.rss)
                    exit.traceInputStream?.use { input ->
                        val limit = if (exit.reason == ApplicationExitInfo.REASON_CRASH_NATIVE) 40_000 else 64_000
                        val output = ByteArrayOutputStream()
                        val buffer = ByteArray(4096)
                        while (output.size() < limit) {
                            // Never reads past the limit. For example, with a 40,000 byte limit,
                            // nine full reads give 36,864 bytes, so the last request is 3,136
                            // bytes.
                            val requested = minOf(buffer.size, limit - output.size())
                            val count = input.read(buffer, 0, requested)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                        }
                        val bytes = output.toByteArray()
                        if (exit.reason == ApplicationExitInfo.REASON_CRASH_NATIVE) {
                            metadata.put("traceFormat", "protobuf")
                            // The native trace is raw protobuf bytes, so it is Base64-encoded
                            // instead of decoded as text.
                            metadata.put("nativeTombstoneBase64", Base64.encodeToString(bytes, Base64.NO_WRAP))
                        } else {
                            metadata.put("trace", String(bytes, Charsets.UTF_8))
                        }
                        // Reading one more byte after the cap tells whether the trace was cut off.
                        metadata.put("traceTruncated", input.read() != -1)
                    }
                    val event = if (exit.reason == ApplicationExitInfo.REASON_ANR) "anr.system_report" else "crash.system_exit"
                    logger.record(event, metadata = metadata, level = "fatal")
                }
                // The marker moves to the newest of all returned exits, including those filtered
                // out, so those exits are not checked again either.
                val latest = reasons.maxOfOrNull { it.timestamp }
                prefs.edit().putLong("last", latest ?: last).apply()
            }
        }
    }

    fun foreground(logger: SupportDiagnostics) {
        // The heartbeat is reset too, so time spent in the background is not seen as a stall on
        // the next watchdog tick.
        foregroundStart = SystemClock.elapsedRealtime()
        mainHeartbeat.set(foregroundStart)
        stallReported.set(false)
        logger.record("app.foreground")
    }

    fun background(logger: SupportDiagnostics) {
        // For example, a spell that began at 40,000 ms and ends at 100,000 ms adds 60,000 ms.
        if (foregroundStart > 0L) foregroundTotal += SystemClock.elapsedRealtime() - foregroundStart
        foregroundStart = 0L
        stallReported.set(false)
        logger.record("app.background")
    }

    fun summary(context: Context, appVersion: String, completion: (JSONObject) -> Unit) {
        val language = dradaDexCurrentLanguageBase()
        // Read on the caller's thread before switching to the executor. For example, 60,000 ms of
        // finished spells plus 5,500 ms in the current spell gives 65,500 ms, which is reported as
        // 65 foregroundSeconds.
        val total = foregroundTotal + if (foregroundStart > 0L) SystemClock.elapsedRealtime() - foregroundStart else 0L
        SupportDiagnostics.executor.execute {
            val memory = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memory)
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            // A null capability set, meaning there is no active network, is reported as offline.
            // Wi-Fi is checked before cellular.
            val transport = when {
                capabilities == null -> "offline"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            }
            val metrics = context.resources.displayMetrics
            val payload = JSONObject()
                .put("platform", "Android")
                .put("appVersion", appVersion)
                .put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("model", Build.MODEL)
                .put("manufacturer", Build.MANUFACTURER)
                .put("system", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
                .put("sessionId", sessionId)
                .put("startedAt", startedAt)
                .put("uptimeSeconds", (SystemClock.elapsedRealtime() - start) / 1_000)
                .put("foregroundSeconds", total / 1_000)
                .put("physicalMemoryBytes", memory.totalMem)
                .put("availableMemoryBytes", memory.availMem)
                .put("freeDiskBytes", StatFs(context.filesDir.path).availableBytes)
                .put("network", transport)
                .put("screen", "${metrics.widthPixels} x ${metrics.heightPixels} @${metrics.density}")
                .put("language", language)
                .put("timezone", TimeZone.getDefault().id)
                .put("collection", "app_only")
                .put("retention", "7 days; up to 8 MiB / 8000 events")
                .put("crashCoverage", "Uncaught exceptions; Android 11+ system exits and available ANR/native traces")
            // The payload is built on the executor, but the callback is always run on the main
            // thread.
            Handler(Looper.getMainLooper()).post { completion(payload) }
        }
    }
}
