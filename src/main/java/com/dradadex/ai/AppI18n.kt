/*
 * Keeps the app's selected language and turns source strings into text in that language. load
 * reads a stored id from private shared preferences and, when nothing usable is stored, derives a
 * language from the system locale; save replaces current, empties the translation cache and writes
 * the id. t maps a string to its canonical source with SharedLocalization.sourceKey, checks an
 * in-memory cache keyed by language, then tries SharedLocalization, then ScriptFieldLocalization,
 * and otherwise returns the canonical text. userVisibleMessage first collapses known server error
 * wordings onto fixed source messages so they reach the same translation entries.
 */
package com.dradadex.ai

import android.content.Context
import java.util.Locale

object AppI18n {
    private const val prefsName = "dradadex_language"
    private const val selectedKey = "selected_language_id"

    val supportedLanguages = SharedLocalization.languages

    /**
     * Holds the first supported language until load or save runs; t reads it on every call, so
     * load should run before any text is shown.
     */
    var current = supportedLanguages.first()
        private set

    fun load(context: Context) {
        val stored = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getString(selectedKey, null)
        // A null, blank or unmatched stored value falls through to the system-locale default.
        current = normalizeStoredLanguage(stored) ?: defaultForSystem()
    }

    fun save(context: Context, language: AppLanguageOption) {
        current = language
        // Keys already include the language id, so clearing here mainly drops entries for the old
        // language.
        translationCache.clear()
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putString(selectedKey, language.id)
            .commit()
    }

    fun defaultForSystem(locale: Locale = Locale.getDefault()): AppLanguageOption {
        val tag = locale.toLanguageTag().replace("_", "-")
        // Normalization is tried first, so "nb-NO" gives "no" and "en-GB" gives en-US before the
        // checks below; tags that match nothing end at en-US.
        normalizeStoredLanguage(tag)?.let { return it }
        supportedLanguages.firstOrNull { it.id.equals(tag, ignoreCase = true) }?.let { return it }

        return when {
            tag.startsWith("zh-Hans") || tag == "zh" -> language("zh-Hans")
            tag.startsWith("zh-Hant") || tag.startsWith("zh-HK") || tag.startsWith("zh-MO") || tag.startsWith("zh-TW") -> language("zh-Hant-TW")
            tag.startsWith("en") -> language("en-US")
            tag.startsWith("fr") -> language("fr-FR")
            tag.startsWith("es") -> language("es-ES")
            tag.startsWith("pt") -> language("pt-PT")
            else -> {
                // For "de-AT" the short tag is "de", compared exactly with each option's id and
                // base.
                val shortTag = tag.substringBefore("-")
                supportedLanguages.firstOrNull { it.id == shortTag || it.base == shortTag } ?: language("en-US")
            }
        }
    }

    private fun normalizeStoredLanguage(stored: String?): AppLanguageOption? {
        // Underscores become hyphens, so "pt_BR" is read as "pt-BR"; a null or all-whitespace
        // value becomes empty and returns null.
        val raw = stored?.trim()?.replace("_", "-").orEmpty()
        if (raw.isBlank()) return null

        // Legacy ISO codes map to their current language ids
        when (raw.substringBefore("-").lowercase()) {
            "iw" -> return language("he")
            "in" -> return language("id")
            "nb", "nn" -> return language("no")
        }

        // An exact id match wins over the prefix rules, so "pt-BR" returns its own option if
        // supported and only otherwise falls to pt-PT.
        supportedLanguages.firstOrNull { it.id.equals(raw, ignoreCase = true) }?.let { return it }
        // The first matching prefix wins, so "zh-Hant-HK" takes the Hant branch and "en-AU" maps
        // to en-US.
        return when {
            raw.startsWith("zh-Hans", ignoreCase = true) || raw.equals("zh", ignoreCase = true) ->
                language("zh-Hans")
            raw.startsWith("zh-Hant", ignoreCase = true) ||
                raw.startsWith("zh-HK", ignoreCase = true) ||
                raw.startsWith("zh-MO", ignoreCase = true) ||
                raw.startsWith("zh-TW", ignoreCase = true) -> language("zh-Hant-TW")
            raw.startsWith("en", ignoreCase = true) -> language("en-US")
            raw.startsWith("fr", ignoreCase = true) -> language("fr-FR")
            raw.startsWith("es", ignoreCase = true) -> language("es-ES")
            raw.startsWith("pt", ignoreCase = true) -> language("pt-PT")
            else -> {
                val shortTag = raw.substringBefore("-")
                // Returns null when nothing matches, leaving the choice of default to the caller.
                supportedLanguages.firstOrNull {
                    it.id.equals(shortTag, ignoreCase = true) || it.base.equals(shortTag, ignoreCase = true)
                }
            }
        }
    }

    fun clearTranslationCache() {
        translationCache.clear()
    }

    fun t(context: Context, source: String): String = t(source)

    fun t(source: String): String {
        val canonical = canonicalSource(source)
        // Blank text is returned without lookup or caching.
        if (canonical.isBlank()) return canonical

        // The NUL separator keeps the language id and the text apart inside one key.
        val cacheKey = current.id + "\u0000" + canonical
        translationCache[cacheKey]?.let { return it }

        val localized = SharedLocalization.text(canonical, current.id)
            ?: ScriptFieldLocalization.localize(canonical, current.id)
            ?: canonical
        // Only texts of at most 4096 characters are cached, and once the map exceeds 2500 entries
        // it is emptied whole; the 2501st insert therefore also drops the entry just stored.
        if (canonical.length <= 4096) translationCache[cacheKey] = localized
        if (translationCache.size > 2500) {
            translationCache.clear()
        }
        return localized
    }

    fun serverErrorText(key: String): String? {
        // Keys not listed in serverMessageKeys return null so the caller can choose its own text.
        if (key !in SharedLocalization.serverMessageKeys) return null
        return SharedLocalization.text(key, current.id)
    }

    fun serverErrorText(context: Context, key: String): String? = serverErrorText(key)

    /**
     * first throws NoSuchElementException if the id is absent from supportedLanguages.
     */
    private fun language(id: String) = supportedLanguages.first { it.id == id }

    /**
     * Turns a raw server/API message into user-visible text in the current language.
     */
    fun userVisibleMessage(context: Context, source: String?): String {
        val trimmed = (source ?: "").trim()
        // Null and blank input both yield a fixed generic failure message.
        if (trimmed.isBlank()) return t(context, "请求失败，请稍后重试")
        // A message containing both phrases is returned as-is, without translation, so the
        // server's own wording and figures stay intact.
        if (trimmed.contains("本次预计消耗") && trimmed.contains("超过单次安全上限")) return trimmed
        val stable = canonicalServerMessage(trimmed)
        if (stable != null) return t(context, stable)
        return t(context, trimmed)
    }

    // Maps known server error wordings (Chinese or English) to a stable source message
    private fun canonicalServerMessage(raw: String): String? {
        // Fullwidth colons are folded to ASCII. The first matching branch wins: "verification code
        // expired" takes the first branch, not the second one's "verification code".
        val text = raw.replace('\uFF1A', ':')
        val lower = text.lowercase()
        return when {
            text.contains("验证码不正确") ||
                text.contains("验证码已过期") ||
                lower.contains("invalid code") ||
                lower.contains("code expired") ||
                lower.contains("verification") && lower.contains("expired") -> "验证码不正确或已过期"
            text.contains("验证码请求失败") ||
                text.contains("验证码发送失败") ||
                lower.contains("send code") ||
                lower.contains("verification code") ||
                lower.contains("sms") ||
                lower.contains("email delivery") -> "验证码请求失败，请稍后重试"
            text.contains("登录已失效") ||
                lower.contains("unauthorized") ||
                lower.contains("session expired") ||
                lower.contains("session has expired") ||
                lower.contains("token expired") ||
                lower.contains("auth expired") -> "登录已失效，请重新登录"
            text.contains("登录失败") || lower.contains("login failed") -> "登录失败，请重新登录"
            text.contains("登录确认已超时") ||
                lower.contains("approval") && lower.contains("timeout") -> "登录确认已超时，请重新登录"
            text.contains("登录确认信息无效") || lower.contains("invalid approval") -> "登录确认信息无效，请重新登录"
            text.contains("已登录设备拒绝") || lower.contains("login rejected") -> "已登录设备拒绝了本次登录"
            text.contains("永久禁止登录") || lower.contains("permanently") && lower.contains("login") -> "当前设备已被永久禁止登录该账号"
            text.contains("账号或密码不正确") || lower.contains("invalid password") || lower.contains("incorrect password") -> "账号或密码不正确"
            text.contains("缺少账号") || lower.contains("missing account") -> "缺少账号"
            text.contains("请求太频繁") || lower.contains("too many requests") || lower.contains("rate limit") -> "请求太频繁，请稍后再试"
            text.contains("请求内容过大") || lower.contains("payload too large") || lower.contains("content too large") -> "请求内容过大，请减少内容后重试"
            text.contains("文本过长") || lower.contains("text too long") -> "文本过长，请分段处理"
            text.contains("超过单次安全上限") || lower.contains("cost limit") || lower.contains("safety limit") -> "本次生成超过安全上限，请拆分任务"
            text.contains("任务不存在") ||
                lower.contains("job not found") ||
                lower.contains("not found") && lower.contains("permission") -> "任务不存在或无权访问"
            text.contains("资源链接无效") || text.contains("资源链接已过期") -> "资源链接无效或已过期"
            text.contains("资源不存在") -> "资源不存在"
            text.contains("缺少 jobId") -> "缺少 jobId"
            text.contains("缺少 action") -> "缺少 action"
            text.contains("未登记的动作") -> "未登记的动作"
            text.contains("封面生成失败") ||
                lower.contains("cover") ||
                lower.contains("image generation") ||
                lower.contains("ai generate") -> "封面生成失败，请稍后重试"
            // Any text mentioning network, connection or timeout lands here, unless an earlier
            // branch such as cover already matched.
            text.contains("后端连接失败") ||
                lower.contains("network") ||
                lower.contains("connection") ||
                lower.contains("timed out") ||
                lower.contains("timeout") ||
                lower.contains("could not connect") ||
                lower.contains("internet") -> "后端连接失败，请检查网络后重试"
            // A catch-all for HTTP-style failures; anything else returns null and the raw text is
            // translated directly.
            lower.startsWith("http ") || text.contains("HTTP ") || lower.contains("request failed") -> "请求失败，请稍后重试"
            else -> null
        }
    }

    private fun canonicalSource(value: String): String {
        // Falls back to the value itself when sourceKey returns null.
        return SharedLocalization.sourceKey(value, current.id) ?: value
    }

    /**
     * A plain mutable map shared by t, save and clearTranslationCache, keyed as language id, NUL,
     * canonical text.
     */
    private val translationCache = mutableMapOf<String, String>()
}
