/*
 * Loads translated UI strings from bundled JSON assets, checked against a shared index that also
 * lists regex formats, languages, server message keys and script fields. All lookups go through
 * entries, which keeps up to three locales in a most-recently-used cache and, on each load,
 * rebuilds a reverse map from translation back to source text across every cached locale. text
 * tries an exact source match first, then regex formats whose captured groups fill %n
 * placeholders; sourceKey uses the reverse map to recover the source behind displayed text.
 */
package com.dradadex.ai

import kotlin.text.Charsets
import org.json.JSONObject

object SharedLocalization {
    private val index: JSONObject by lazy {
        DradaDexApplication.context.assets.open("localization/app-locale-index.json").bufferedReader(Charsets.UTF_8).use { JSONObject(it.readText()) }
    }
    private val formats: List<Pair<Regex, String>> by lazy {
        val raw = index.getJSONArray("formats")
        (0 until raw.length()).map { i ->
            val item = raw.getJSONObject(i)
            Regex(item.getString("pattern")) to item.getString("key")
        }
    }
    val languages: List<AppLanguageOption> by lazy {
        val raw = index.getJSONArray("languages")
        (0 until raw.length()).map { i ->
            val item = raw.getJSONObject(i)
            AppLanguageOption(item.getString("id"), item.getString("nativeName"), item.getString("regionName"), item.getString("englishName"), item.getString("flag"))
        }
    }
    val serverMessageKeys: Set<String> by lazy {
        val raw = index.getJSONArray("serverMessageKeys")
        (0 until raw.length()).map { raw.getString(it) }.toSet()
    }
    private val cache = LinkedHashMap<String, Map<String, String>>()

    private val reverse = LinkedHashMap<String, String>()
    private val ambiguous = LinkedHashSet<String>()

    fun scriptField(key: String, languageId: String): String? =
        index.getJSONObject("scriptFields").optString(key).takeIf { it.isNotEmpty() }?.let { text(it, languageId) }

    @Synchronized
    fun entries(languageId: String): Map<String, String> {
        // Removing and reinserting moves a hit to the end of the LinkedHashMap, so the first key
        // is always the least recently used.
        cache.remove(languageId)?.let {
            cache[languageId] = it
            return it
        }

        // Any failure, such as a missing asset, a wrong locale or a sourceHash differing from the
        // index, yields an empty map, which is still cached.
        val loaded = runCatching {
            DradaDexApplication.context.assets.open("localization/app-locale-$languageId.json").bufferedReader(Charsets.UTF_8).use {
                val payload = JSONObject(it.readText())
                require(payload.getString("locale") == languageId)
                require(payload.getString("sourceHash") == index.getString("sourceHash"))
                val raw = payload.getJSONObject("ui")
                raw.keys().asSequence().associateWith { key -> raw.getString(key) }
            }
        }.getOrDefault(emptyMap())

        // Evicts the oldest locale before inserting, so at most three stay cached.
        if (cache.size >= 3) cache.remove(cache.keys.first())
        cache[languageId] = loaded
        // Rebuild the translation-to-source lookup; translations shared by different sources become ambiguous.
        reverse.clear()
        ambiguous.clear()
        cache.values.asSequence().flatMap { it.entries.asSequence() }.forEach { (source, translation) ->
            if (source != translation && translation !in ambiguous) {
                val existingSource = reverse[translation]
                if (existingSource != null && existingSource != source) {
                    reverse.remove(translation)
                    ambiguous.add(translation)
                } else {
                    reverse[translation] = source
                }
            }
        }
        return loaded
    }

    fun text(source: String, languageId: String): String? {
        val translations = entries(languageId)
        translations[source]?.let { return it }
        formats.forEach { (pattern, key) ->
            val match = pattern.matchEntire(source) ?: return@forEach
            var result = translations[key] ?: return@forEach
            // Replacing from the highest group down keeps %1 from rewriting the start of %12 when
            // there are twelve groups.
            for (group in match.groupValues.lastIndex downTo 1) {
                result = result.replace("%$group", match.groupValues[group], false)
            }
            return result
        }
        return null
    }

    @Synchronized
    fun sourceKey(value: String, languageId: String): String? {
        // An English source string is its own key; otherwise loading languageId refreshes reverse,
        // which covers every cached locale.
        if (entries("en-US").containsKey(value)) return value
        entries(languageId)
        return reverse[value]
    }
}
