/*
 * Checks notices that reach MainActivity from the backend. Release announcements appear as an
 * update dialog. Video job outcomes appear as a notification when the activity is in the
 * background, or as a banner when it is in front. The backend's releases.listeners count tracks
 * the activity's subscription across resume and pause. videoJob makes every video request return
 * one shared job, so repeated requests can be checked for a single outcome.
 */
package com.dradadex.ai

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.dradadex.backend.BackendStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdatesTest : BackendTest() {
    /**
     * A getter, so each read returns the notifications posted at that moment.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** Registers a video action whose every request names the same job, as a repeated intent does. */
    private fun videoJob(fails: Boolean = false) {
        // Set by the first request and reused after it, so later requests return the same jobId
        // without submitting a new job.
        var job: String? = null
        backend.action("video.segmentGenerate") { call ->
            JSONObject().put("jobId", job ?: backend.jobs.submit(call.account, "video.segmentGenerate") {
                // The failing job throws the backend's ActionError with '任务失败' as its message.
                if (fails) throw BackendStandIn.ActionError("任务失败")
                JSONObject().put("url", "/files/clip.mp4")
            }.also { job = it })
        }
    }

    /**
     * Collects text only from leaves; a ViewGroup's own text is never read.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull((view as? TextView)?.text?.toString())

    private fun MainActivity.generate() {
        var settled = false
        // Both the failure and the success callback set settled, so the wait ends on either
        // outcome.
        sendAction("video.segmentGenerate", onFailure = { settled = true }) { settled = true }
        waitUntil { settled }
    }

    @Test
    fun aReleaseTheBackendAnnouncesShowsTheUpdateDialogAndLaterHidesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The release is announced only after the activity's listener is counted.
        waitUntil { backend.releases.listeners == 1 }
        assertEquals(null, ShadowDialog.getLatestDialog())

        backend.releases.announce(2, "Faster previews", versionName = "1.1")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        fun text(tag: String) = dialog.window!!.decorView.findViewWithTag<TextView>(tag).text.toString()
        assertEquals(listOf("New version available", "1.1", "Later"), listOf(text("update.title"), text("update.version"), text("update.later")))
        // A cancelled installer result must show the failure text inside the same dialog.
        shadowOf(controller.get()).callOnActivityResult(INSTALLER_REQUEST, Activity.RESULT_CANCELED, null)
        assertTrue(texts(dialog.window!!.decorView).contains("Update failed. Please try again later."))
        dialog.window!!.decorView.findViewWithTag<TextView>("update.later").performClick()
        assertFalse(dialog.isShowing)

        // Pausing drops the listener and resuming adds it back; the next release then opens a new
        // dialog, while the dismissed one stays closed.
        controller.pause()
        waitUntil { backend.releases.listeners == 0 }
        controller.resume()
        waitUntil { backend.releases.listeners == 1 }
        backend.releases.announce(3, "Steadier uploads", versionName = "1.2")
        waitUntil { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing }
        assertEquals("1.2", ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<TextView>("update.version").text.toString())
        assertFalse(dialog.isShowing)
        // Destroying the activity leaves no listener.
        controller.pause().stop().destroy()
        waitUntil { backend.releases.listeners == 0 }
    }

    @Test
    fun aFinishedVideoJobPostsOneNotificationNotTwo() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        videoJob()
        signedIn()
        // Paused and stopped before generating, so outcomes arrive while the activity is in the
        // background.
        val background = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().get()
        background.generate()
        // The second request gets the same job, and still only one notification is posted.
        background.generate()
        assertEquals(listOf("Video generated"), notifications.map { it.extras.getCharSequence("android.title").toString() })

        // Opening the activity with the notification's intent selects tab 0 and removes the
        // notification.
        val tapped = shadowOf(notifications.single().contentIntent).savedIntent
        val opened = Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
        assertTrue(opened.tabs[0].isSelected)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun inFrontAJobOutcomeShowsABannerAboveTheDialogsThatATappedNotificationClears() {
        videoJob(fails = true)
        signedIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Opens About from the Profile tab, so a dialog is showing when the outcome arrives.
        activity.tabs[3].performClick()
        fun about() = activity.views(TextView::class.java) { it.text == "About DradaDex" }
        waitUntil { about().isNotEmpty() }
        (about().single().parent as View).performClick()
        activity.generate()
        fun windows() = WindowManagerGlobal.getInstance().windowViews
        // The banner has a title and a message, and both must appear.
        fun banner() = windows().flatMap { it.all(TextView::class.java) { text -> text.text.toString() in setOf("Video generation failed", "The job failed") } }
        waitUntil { banner().size == 2 }
        // The banner's window comes later in the window list than the latest dialog's, putting the
        // banner above it.
        assertTrue(windows().indexOf(banner()[0].rootView) > windows().indexOf(ShadowDialog.getLatestDialog().window!!.decorView))
        // In front, the outcome posts no notification.
        assertTrue(notifications.isEmpty())

        // Delivers the intent a failure notification carries, scoped to the session account; this
        // must clear the banner and select tab 0.
        controller.newIntent(
            Intent(context, MainActivity::class.java).putExtra("notification_kind", "videoFailure").putExtra("notification_scope", activity.session.account),
        )
        waitUntil { banner().isEmpty() }
        assertTrue(activity.tabs[0].isSelected)
    }
}
