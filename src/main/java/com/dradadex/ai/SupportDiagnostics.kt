/*
 * Keeps a rolling on-disk log of diagnostic events as JSON lines and scrubs sensitive data out of
 * each event. It can read the log back, rewrite it, or prune uploaded events from it. record,
 * snapshot and removeUploaded do their file work on one shared single-thread executor, so their
 * reads, appends and rewrites never interleave. Their results are posted back to the main looper.
 * New events go to runtime-0.jsonl, which rotates up through runtime-7.jsonl. On read, a legacy
 * events.json array and a single fatal.json crash record are merged in as well.
 */
package com.dradadex.ai

import android.os.Handler
import android.os.Looper
import android.util.AtomicFile
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class SupportDiagnostics(private val directory: File) {
    companion object {
        /**
         * The executor lives in the companion, so every instance queues onto this one worker
         * thread.
         */
        internal val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "support-diagnostics") }
        // Redacts sensitive keys and values and caps depth, key count, array size and string length.
        internal fun scrub(value:Any?, depth:Int = 0):Any? {
            // Anything nested deeper than 10 levels becomes a marker string instead of being
            // walked.
            if (depth > 10) return "[depth limit]"
            return when (value) {
                is JSONObject -> JSONObject().apply {
                    // Keys are matched by substring, so a key such as "userToken" redacts its
                    // whole value, even a nested object. Only the first 120 keys in iteration
                    // order are kept.
                    value.keys().asSequence().take(120).forEach { key -> put(key, if (key.contains(Regex("password|passwd|token|secret|authorization|cookie|api[_-]?key|dataBase64|prompt|content", RegexOption.IGNORE_CASE))) "[redacted]" else scrub(value.opt(key), depth + 1)) }
                }
                is JSONArray -> JSONArray((0 until minOf(value.length(), 300)).map { scrub(value.opt(it), depth + 1) })
                is String -> value.take(64_000)
                    .replace(Regex("Bearer\\s+[^\\s\"<>]+", RegexOption.IGNORE_CASE), "Bearer [redacted]")
                    .replace(Regex("((?:password|token|secret|api[_-]?key)\\s*[=:]\\s*)[^\\s&,;\"<>]+", RegexOption.IGNORE_CASE), "$1[redacted]")
                    .replace(Regex("""(https?://[^\s?"<>]+)[?][^\s"<>]+"""), "$1?[redacted]")
                // Null is mapped to JSONObject.NULL so that the result can be stored in a
                // JSONObject or JSONArray.
                null -> JSONObject.NULL
                else -> value
            }
        }
    }
    private val main = Handler(Looper.getMainLooper())
    /**
     * Cached line count of runtime-0.jsonl; null means unknown, and the next append counts the
     * lines again.
     */
    private var count: Int? = null
    private fun file(index: Int) = File(directory, "runtime-$index.jsonl")
    private fun read(): JSONArray {
        val items = JSONArray(); val old = File(directory, "events.json")
        // Legacy events come first, then the oldest rotation file down to the newest, and the
        // fatal record last.
        if (old.isFile) runCatching { JSONArray(old.readText()) }.getOrNull()?.let { legacy ->
            for (index in 0 until legacy.length()) items.put(legacy.getJSONObject(index))
        }
        for (index in 7 downTo 0) {
            val file = file(index)
            // Files not modified for more than 7 days are deleted and skipped.
            if (file.isFile && System.currentTimeMillis() - file.lastModified() > 7L * 24 * 60 * 60 * 1000) { file.delete(); continue }
            val atomic = AtomicFile(file); if (!atomic.present()) continue
            // Lines that fail to parse are silently dropped.
            atomic.openRead().bufferedReader().use { reader -> reader.lineSequence().forEach { line -> runCatching { JSONObject(line) }.getOrNull()?.let { items.put(it) } } }
        }
        val fatal = File(directory, "fatal.json")
        if (AtomicFile(fatal).present()) runCatching { JSONObject(AtomicFile(fatal).openRead().bufferedReader().use { it.readText() }) }.getOrNull()?.let { items.put(it) }
        return items
    }
    /**
     * Replaces all stored events with the given array by deleting every file and appending each
     * item again; count is set to 0 so that append does not recount.
     */
    private fun write(value: JSONArray) {
        directory.mkdirs()
        repeat(8) { file(it).delete() }
        File(directory, "events.json").delete()
        File(directory, "fatal.json").delete()
        count = 0
        for (index in 0 until value.length()) append(value.getJSONObject(index))
    }
    private fun append(item: JSONObject) {
        directory.mkdirs(); val current = file(0)
        if (count == null) count = if (current.isFile) current.useLines { it.count() } else 0
        val line = "$item\n"
        // Rotation happens when the new line would push the file past 1 MiB or it already holds
        // 1000 lines. runtime-7 is dropped and each file shifts up one index; check throws if a
        // rename fails. appendText then creates a fresh runtime-0.
        if (current.length() + line.toByteArray().size > 1_048_576 || count!! >= 1000) {
            file(7).delete()
            for (index in 6 downTo 0) if (file(index).isFile) check(file(index).renameTo(file(index + 1)))
            count = 0
        }
        current.appendText(line); count = count!! + 1
    }
    fun record(event:String, status:Int = 0, metadata:JSONObject = JSONObject(), level:String = if (status >= 400) "error" else "info") {
        val created = Instant.now().toString()
        // Scrubbing builds a new JSONObject on the caller's thread, so later changes to the
        // caller's metadata do not reach the queued event.
        val scrubbedMetadata = scrub(metadata) as JSONObject
        executor.execute { runCatching {
            val item = JSONObject().put("id", UUID.randomUUID().toString()).put("event", event.take(180)).put("level", level).put("sessionId", SupportDiagnosticsRuntime.sessionId).put("createdAt", created)
                .put("metadata", scrubbedMetadata.apply { put("status", status) })
            // Any failure here is swallowed by runCatching and the event is lost.
            append(item)
        } }
    }
    /**
     * Runs synchronously on the calling thread; only one fatal record exists, and each call
     * replaces it.
     */
    fun recordFatal(error: Throwable, thread: Thread) { runCatching {
        directory.mkdirs()
        val item = JSONObject().put("id", UUID.randomUUID().toString()).put("event", "crash.uncaught_exception").put("level", "fatal").put("sessionId", SupportDiagnosticsRuntime.sessionId).put("createdAt", Instant.now().toString())
            .put("metadata", scrub(JSONObject().put("thread", thread.name).put("stack", error.stackTraceToString())))
        val atomic = AtomicFile(File(directory, "fatal.json")); val output = atomic.startWrite()
        // If writing fails, failWrite discards the partial output and leaves the previous
        // fatal.json in place.
        try { output.write(item.toString().toByteArray()); atomic.finishWrite(output) } catch (error: Throwable) { atomic.failWrite(output) }
    } }
    /**
     * The byte count is the encoded size of the whole serialized array.
     */
    fun snapshot(completion: (JSONArray, Long) -> Unit) { executor.execute { val items = read(); val bytes = items.toString().toByteArray().size.toLong(); main.post { completion(items, bytes) } } }
    fun removeUploaded(ids: Set<String>, completion: () -> Unit, failure: () -> Unit = {}) { executor.execute { runCatching {
        // Each rotation file is rewritten, keeping lines whose id is not in ids; lines that fail
        // to parse are kept.
        repeat(8) { index -> val file = file(index); val atomic = AtomicFile(file); if (atomic.present()) { val kept = atomic.openRead().bufferedReader().use { reader -> reader.lineSequence().filter { runCatching { JSONObject(it).optString("id") !in ids }.getOrDefault(true) }.toList() }; val output = atomic.startWrite(); try { output.write((kept.joinToString("\n") + if (kept.isEmpty()) "" else "\n").toByteArray()); atomic.finishWrite(output) } catch (error: Exception) { atomic.failWrite(output); throw error } } }
        val legacy = AtomicFile(File(directory, "events.json")); if (legacy.present()) {
            val source = JSONArray(legacy.openRead().bufferedReader().use { it.readText() }); val kept = (0 until source.length()).map { source.getJSONObject(it) }.filter { it.optString("id") !in ids }
            val output = legacy.startWrite(); try { output.write(JSONArray(kept).toString().toByteArray()); legacy.finishWrite(output) } catch (error: Exception) { legacy.failWrite(output); throw error }
        }
        // The fatal record is deleted only if its own id was uploaded.
        val fatal = AtomicFile(File(directory, "fatal.json")); if (fatal.present() && JSONObject(fatal.openRead().bufferedReader().use { it.readText() }).optString("id") in ids) fatal.delete()
        // The rewrite may have changed runtime-0's line count, so it is recounted on the next
        // append.
        count = null
    }.fold({ main.post(completion) }, { main.post(failure) }) } }
}
