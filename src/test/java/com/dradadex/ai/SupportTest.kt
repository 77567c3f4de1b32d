/*
 * Exercises the support chat reached from the Profile tab: sending a message with a picked image,
 * paging history and announcements, and uploading diagnostics. Views are found by flattening a
 * whole view tree, either the activity's window or the latest dialog. Taps go to the first
 * clickable ancestor of the last TextView with exactly that text. The backend's support store is
 * seeded or read directly, to set up history and to check what was uploaded.
 */
package com.dradadex.ai

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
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
class SupportTest : BackendTest() {
    private val account = "+8613800138000"

    /**
     * Depth first, with each parent before its children, so a view and all its descendants end up
     * in one list.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    private fun List<View>.texts() = filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * last takes the final match in tree order, then climbs to the first ancestor with a click
     * listener.
     */
    private fun List<View>.tap(text: String) = generateSequence(filterIsInstance<TextView>().last { it.text.toString() == text } as View) { it.parent as? View }
        .first { it.hasOnClickListeners() }.performClick()

    private fun MainActivity.screen() = all(window.decorView)

    private fun dialogViews() = all(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Opens the chat from the Profile tab's support entry and waits for its history. */
    private fun MainActivity.openSupport(announcement: String = "欢迎使用 DradaDex 客服") {
        // tabs[3] is the Profile tab holding the support entry.
        tabs[3].performClick()
        screen().tap("Support & feedback")
        // The chat counts as loaded once the announcement text shows; tests that seed notices pass
        // their newest title instead.
        waitUntil { screen().texts().contains(announcement) }
    }

    @Test
    fun aMessageWithAnImageAttachmentIsSentAndTheReplyShows() {
        val activity = signedIn()
        activity.openSupport()
        activity.screen().filterIsInstance<ImageButton>().single { it.contentDescription == "Add attachment" }.performClick()
        dialogViews().single { it.contentDescription == "Photo" }.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", picker.intent.type)

        // The file sits under cacheDir/prompt-references so that FileProvider's
        // 'com.dradadex.ai.prompt-references' authority can give it a content Uri.
        val photo = File(context.cacheDir, "prompt-references/photo.png").apply { parentFile!!.mkdirs() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo)
        // Registered so that png resolves to image/png through MimeTypeMap during the test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val uri = FileProvider.getUriForFile(context, "com.dradadex.ai.prompt-references", photo)
        // Robolectric can't open the provider's file descriptor on this JVM, so the stream is handed over directly.
        shadowOf(activity.contentResolver).registerInputStream(uri, photo.inputStream())
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        activity.screen().filterIsInstance<EditText>().single().setText("The export stops")
        val send = activity.screen().filterIsInstance<ImageButton>().single { it.contentDescription == "Send" }
        waitUntil { send.isEnabled }
        send.performClick()

        // The reply quotes the text and names the attachment with its byte size, taken from the
        // file itself.
        val reply = "客服已收到你的消息：“The export stops”，1 个附件（photo.png，${photo.length()} 字节）。我们会尽快处理。"
        waitUntil { activity.screen().texts().contains(reply) }
        assertTrue(activity.screen().texts().containsAll(listOf("The export stops", "photo.png")))
        // Exactly one copy of the reply may be on screen.
        assertEquals(1, activity.screen().texts().count { it == reply })
        assertTrue(activity.screen().any { it is ImageView && it.contentDescription == "View attachment photo.png" })
    }

    @Test
    fun olderHistoryLoadsAndReadingTheLatestClearsTheUnreadBadge() {
        // Thirty notes make a history whose first load shows Note 30 but not Note 10.
        repeat(30) { backend.support.post(account, "Note ${it + 1}") }
        signedIn()
        // The latest replies count as read only in a focused window.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()
        activity.tabs[3].performClick()
        // The badge must count all thirty seeded notes as unread.
        waitUntil { activity.screen().filterIsInstance<SupportUnreadBadge>().single().let { it.isShown && it.text == "30" } }

        activity.openSupport()
        waitUntil { activity.screen().texts().contains("Note 30") }
        assertFalse(activity.screen().texts().contains("Note 10"))
        // Reading the latest page in the focused window hides the badge.
        waitUntil { activity.screen().filterIsInstance<SupportUnreadBadge>().single().visibility == View.GONE }
        activity.screen().tap("Load earlier messages")
        waitUntil { activity.screen().texts().contains("Note 1") }
        assertTrue(activity.screen().texts().containsAll(listOf("Note 10", "Latest messages")))
        // Once the earlier page is loaded, its entry is gone and the 'Latest messages' marker
        // shows.
        assertFalse(activity.screen().texts().contains("Load earlier messages"))
    }

    @Test
    fun theAnnouncementsPageByCursor() {
        // Six notices are seeded; the newest one titles the chat entry, and its list shows 5 items
        // first and 7 after one Load more, which then hides.
        repeat(6) { backend.support.announce("Notice ${it + 1}", "Body ${it + 1}") }
        val activity = signedIn()
        activity.openSupport("Notice 6")
        activity.screen().tap("Notice 6")
        waitUntil { dialogViews().any { it is ListView } }
        val list = dialogViews().filterIsInstance<ListView>().single()
        waitUntil { list.adapter.count == 5 }
        dialogViews().tap("Load more")
        waitUntil { list.adapter.count == 7 }
        assertFalse(dialogViews().single { it.contentDescription == "Load more" }.isShown)
    }

    @Test
    fun anUploadedDiagnosticsBatchIsRemovedFromTheDevice() {
        val activity = signedIn()
        activity.openSupport()
        activity.screen().tap("Diagnostics")
        dialogViews().tap("Upload diagnostics")
        waitUntil { dialogViews().texts().any { it.startsWith("Diagnostics uploaded: ") } }

        val uploaded = backend.support.uploaded(account)
        assertTrue(dialogViews().texts().contains("Diagnostics uploaded: ${uploaded.size}") && uploaded.isNotEmpty())
        var left: List<String>? = null
        // snapshot reports the items still kept on the device; their ids are collected when the
        // callback runs.
        activity.diagnostics.snapshot { items, _ -> left = (0 until items.length()).map { items.getJSONObject(it).optString("id") } }
        waitUntil { left != null }
        // None of the uploaded ids may still be on the device.
        assertTrue(left!!.none { it in uploaded })
    }
}
