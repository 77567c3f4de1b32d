/*
 * Delivers app notifications by scope and kind. post records each id in preferences so a repeated
 * id is dropped, then shows either an in-app banner on MainActivity or a system notification on a
 * per-kind channel. allowed and request check and obtain the right to post. clear removes the
 * banner and every system notification tagged scope.kind, the same tag post uses. claimJobOutcome
 * deduplicates job results in a separate preferences file.
 */
package com.dradadex.ai

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.security.MessageDigest

object DradaDexSystemNotifications {
    /**
     * Maps a kind to its channel name in system settings; kinds not listed fall back to the
     * notification title.
     */
    private val categories = mapOf(
        "videoSuccess" to "视频生成成功",
        "videoFailure" to "视频生成失败",
        "backgroundDone" to "后台任务完成",
        "supportMessages" to "客服与反馈",
        "accountSecurity" to "账号安全",
        "membership" to "积分与订单"
    )

    /**
     * Needs the app-level switch on and, from Android 13, the POST_NOTIFICATIONS runtime grant;
     * earlier versions have no such permission.
     */
    fun allowed(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)

    /**
     * Asks for the runtime permission when it is missing on Android 13+, otherwise opens this
     * app's notification settings page so the user can switch notifications on there.
     */
    fun request(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 9250)
        else activity.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        )
    }

    fun clear(context: Context, scope: String, kind: String) {
        (context as? Activity)?.let { DradaDexForegroundBanner.dismiss(it, scope, kind) }
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Matching by tag alone cancels every notification of this scope and kind whatever its id;
        // the banner is only dismissed when context is an Activity.
        manager.activeNotifications
            .filter { it.tag == "$scope.$kind" }
            .forEach { manager.cancel(it.tag, it.id) }
    }

    // Returns true only the first time a given job outcome is seen.
    @Synchronized
    fun claimJobOutcome(
        context: Context,
        scope: String,
        server: String,
        id: String,
        status: String
    ): Boolean {
        // The NUL separator keeps fields apart, so ("a","bc") and ("ab","c") give different keys;
        // hashing then yields a fixed-length preference key.
        val key = listOf(scope, server, id, status).joinToString("\u0000")
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(key.toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte) }
        val preferences = context.getSharedPreferences("notification_job_outcomes", Context.MODE_PRIVATE)
        // Check and write both run under the object lock, so two callers in this process cannot
        // both get true for one outcome.
        if (preferences.getBoolean(digest, false)) return false
        preferences.edit().putBoolean(digest, true).apply()
        return true
    }

    fun post(
        context: Context,
        scope: String,
        kind: String,
        id: String,
        title: String,
        body: String,
        enabled: Boolean,
        foreground: Boolean
    ) {
        val prefs = context.getSharedPreferences("notification_delivery", Context.MODE_PRIVATE)
        val seenKey = "$scope.$kind"
        // Copied because the set from getStringSet must not be changed in place; add returns false
        // when this id was already delivered, so nothing is shown twice.
        val seen = (prefs.getStringSet(seenKey, emptySet()) ?: emptySet()).toMutableSet()
        if (!seen.add(id)) return
        // A stored set keeps no order, so the delivery order is kept beside it, one id a line;
        // ids stored before that list count as the oldest.
        val order = prefs.getString("$seenKey.order", null)?.split('\n').orEmpty().filter { it in seen }
        // Stores at most 200 ids per scope.kind key, the most recently delivered.
        val kept = ((seen - order.toSet() - id).toList() + order + id).takeLast(200)
        // Example: legacy id x, order [a, b], new id c gives x, a, b, c; once that passes 200 the
        // oldest are dropped. Set and order are written in one edit.
        prefs.edit().putStringSet(seenKey, kept.toSet()).putString("$seenKey.order", kept.joinToString("\n")).apply()
        // The id is recorded before this check, so a disabled or suppressed notification is not
        // shown later for the same id.
        if (!enabled) return
        // In the foreground only the in-app banner is used; if context is not MainActivity nothing
        // appears.
        if (foreground) {
            (context as? MainActivity)?.presentNotificationBanner(scope, kind, title, body)
            return
        }
        if (!allowed(context)) return
        val channel = "dradadex_$kind"
        // One channel per kind, with high importance for support and security messages; creating
        // an existing channel again does not change its importance.
        context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(
                channel,
                dradaDexLocalized(context, categories[kind] ?: title),
                if (kind == "supportMessages" || kind == "accountSecurity")
                    NotificationManager.IMPORTANCE_HIGH
                else NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("notification_kind", kind)
            .putExtra("notification_scope", scope)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The request code from scope.kind gives one PendingIntent per scope and kind, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        val pending = PendingIntent.getActivity(
            context,
            "$scope.$kind".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The body is cut to 180 characters for both the collapsed and expanded text.
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.support_ic_announcement)
            .setContentTitle(dradaDexLocalized(context, title))
            .setContentText(body.take(180))
            .setStyle(NotificationCompat.BigTextStyle().bigText(body.take(180)))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .build()
        // Tag scope.kind lets clear find this notification; posting again with the same tag and id
        // hash replaces the shown one.
        context.getSystemService(NotificationManager::class.java)!!
            .notify(seenKey, id.hashCode(), notification)
    }
}
