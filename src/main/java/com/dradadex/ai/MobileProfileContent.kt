/*
 * Reads a bundled profile JSON asset once, caches it in a volatile field, and delivers it to
 * callers.
 */
package com.dradadex.ai

import android.content.Context
import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executors

import org.json.JSONObject

object MobileProfileContent {
    @Volatile private var copy: JSONObject? = null
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "profile-content") }
    private val main = Handler(Looper.getMainLooper())

    fun load(context: Context, completion: (JSONObject) -> Unit) {
        // A cached copy is delivered at once on the calling thread, while the first load arrives
        // later on the main thread.
        copy?.let {
            completion(it)
            return
        }
        executor.execute {
            val resolved = copy ?: context.assets.open("ios-profile-content.json")
                .bufferedReader()
                .use { JSONObject(it.readText()) }
                .also { copy = it }
            main.post { completion(resolved) }
        }
    }
}
