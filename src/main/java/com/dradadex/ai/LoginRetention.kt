/*
 * Lists the login-keeping periods a user can pick, each with its stored key, display text and
 * length in seconds. It also decides from the last activity time whether a session has lapsed.
 */
package com.dradadex.ai

enum class LoginRetention(
    val raw: String,
    val title: String,
    val detail: String,
    val seconds: Long
) {
    DAY("one_day", "1天保持登录", "连续 1 天未使用 App 后，需要重新登录。", 86_400),
    WEEK("one_week", "1周保持登录", "连续 1 周未使用 App 后，需要重新登录。", 604_800),
    MONTH("one_month", "1个月保持登录", "连续 1 个月未使用 App 后，需要重新登录。", 2_592_000),
    HALF_YEAR("half_year", "半年保持登录", "连续半年未使用 App 后，需要重新登录。", 15_811_200),
    YEAR("one_year", "1年保持登录", "连续 1 年未使用 App 后，需要重新登录。", 31_536_000),
    FOREVER("forever", "永久保持登录", "长期保存登录态，除非手动退出或服务端判定异常。", 0);

    companion object {
        /**
         * Null or unknown keys fall back to FOREVER, so a stored value that is not recognized
         * never expires a login.
         */
        fun from(raw: String?) = entries.firstOrNull { it.raw == raw } ?: FOREVER
    }

    // A retention of 0 seconds never expires.
    fun expired(lastActiveMillis: Long, now: Long) =
        seconds > 0 && lastActiveMillis > 0 && now - lastActiveMillis > seconds * 1_000
}
