package com.dradadex.ai

import android.content.Intent

/*
 * App updates and notifications as MainActivity hosts them: AppUpdates against the backend
 * origin, job outcomes posted once through DradaDexSystemNotifications, and the screen a tapped
 * notification opens.
 */

/** The request code under which AppUpdates starts the system installer. */
internal const val INSTALLER_REQUEST = 9_173

private val notificationTitles = mapOf("videoSuccess" to "视频生成成功", "videoFailure" to "视频生成失败", "backgroundDone" to "后台任务完成")

/** The tab that holds each notification kind's screen. */
private val notificationTabs = mapOf(
    "videoSuccess" to 0, "videoFailure" to 0, "backgroundDone" to 0,
    "membership" to 2, "supportMessages" to 3, "accountSecurity" to 3,
)

internal fun MainActivity.createUpdates() = AppUpdates(this, backendOrigin, { AppI18n.current.id }, { AppI18n.t(this, it) })

/**
 * Posts a job's outcome once for this account and backend (claimJobOutcome): a video job's
 * success or failure, and any other job's success that comes while the app is not in front
 * (background done). In front it shows as the in-app banner, otherwise as a system notification.
 */
internal fun MainActivity.notifyJobOutcome(action: String, jobId: String, status: String, error: String = "") {
    val video = action.startsWith("video.")
    val kind = when {
        video && status == "succeeded" -> "videoSuccess"
        video && status == "failed" -> "videoFailure"
        !video && status == "succeeded" && !inFront -> "backgroundDone"
        else -> return
    }
    val scope = session.account
    if (jobId.isBlank() || !DradaDexSystemNotifications.claimJobOutcome(this, scope, backendOrigin, jobId, status)) return
    val body = when (kind) {
        "videoSuccess" -> AppI18n.t(this, "视频已生成，点击查看")
        "videoFailure" -> AppI18n.userVisibleMessage(this, error.ifBlank { "任务失败" })
        else -> AppI18n.t(this, "任务已完成，点击查看结果")
    }
    DradaDexSystemNotifications.post(this, scope, kind, jobId, notificationTitles.getValue(kind), body, enabled = true, foreground = inFront)
}

/** Opens the tab of a tapped notification's kind and clears that kind's notifications and banner. */
internal fun MainActivity.openNotification(intent: Intent?) {
    val kind = intent?.getStringExtra("notification_kind") ?: return
    val tab = notificationTabs[kind] ?: return
    if (tabs.isEmpty()) return
    selectTab(tab)
    DradaDexSystemNotifications.clear(this, intent.getStringExtra("notification_scope").orEmpty(), kind)
}
