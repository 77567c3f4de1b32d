/*
 * Drives an episode's form on a project page through Robolectric to check script export.
 * openEpisode seeds one project in the backend for the account, signs in, writes an episode online
 * and reopens its form from the page row. export taps the button and answers the document picker
 * with a Uri. The test has already registered an output stream for that Uri, so each test reads
 * back either what the app wrote into that stream or the toast reporting the result. For this
 * reason the stream must be registered before export is called.
 */
package com.dradadex.ai

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScriptExportTest : BackendTest() {
    private val account = "+8613800138000"
    private lateinit var activity: MainActivity

    /**
     * Finds the one TextView showing the label's AppI18n.t form and climbs its parents to the
     * first view with a click listener, because the label can sit inside a clickable row. single
     * fails the test if the label is absent or shown twice.
     */
    private fun View.tap(shown: String) = generateSequence(all(TextView::class.java) { it.text.toString() == AppI18n.t(shown) }.single() as View?) { it.parent as? View }
        .first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Writes an episode online on a project's page, then opens its form again from its row. */
    private fun openEpisode(script: String): View {
        backend.projects.of(account).add(MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED).toJson())
        activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        val page = latest()
        page.tap("导入")
        latest().tap("在线写剧本")
        latest().apply { field("分集标题").setText("雨夜"); field("剧本正文").setText(script); tap("保存") }
        // The row label of episode 1 is the AppI18n.t form of '第%1集' with 1 put in, joined to the
        // title by ' · '.
        val row = "${AppI18n.t("第%1集").replace("%1", "1")} · 雨夜"
        waitUntil { page.all(TextView::class.java) { it.text == row }.isNotEmpty() }
        (page.all(TextView::class.java) { it.text == row }.single().parent as View).performClick()
        // The reopened form is returned only after its script field has become enabled.
        return latest().also { form -> waitUntil { form.field("剧本正文").isEnabled } }
    }

    /** Taps 导出剧本 and answers the created document's picker with the Uri. */
    private fun View.export(uri: Uri): Intent {
        tap("导出剧本")
        // Takes the picker that the tap started, then delivers RESULT_OK with the Uri to the
        // activity, as a document picker would.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        return picker.intent
    }

    @Test
    fun anEpisodesScriptIsExportedToTheCreatedFile() {
        val form = openEpisode("场景 1\n林夏：出发。")
        val uri = Uri.parse("content://docs/rain.txt")
        val file = ByteArrayOutputStream().also { shadowOf(activity.contentResolver).registerOutputStream(uri, it) }
        val picker = form.export(uri)
        assertEquals(listOf(Intent.ACTION_CREATE_DOCUMENT, "text/plain", "雨夜.txt"), listOf(picker.action, picker.type, picker.getStringExtra(Intent.EXTRA_TITLE)))
        // 11 is the script's character count: '场景 1' is 4, the newline is 1, and '林夏：出发。' is 6.
        waitUntil { file.toString(Charsets.UTF_8) == "场景 1\n林夏：出发。" && ShadowToast.getTextOfLatestToast() == "Exported “雨夜.txt”, 11 characters" }
    }

    @Test
    fun anEmptyScriptIsRefusedAndAFailedWriteIsTold() {
        val form = openEpisode("场景 1")
        form.field("剧本正文").setText(" ")
        form.tap("导出剧本")
        assertEquals("The script is still empty", ShadowToast.getTextOfLatestToast())
        // A script of only a space is refused before any picker is started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        form.field("剧本正文").setText("场景 1")
        // With an empty title, the suggested file name falls back to the episode label built as in
        // openEpisode, plus '.txt'.
        form.field("分集标题").setText("")
        val uri = Uri.parse("content://docs/full.txt")
        // Every array write throws, so the exporter's IOException message 'disk full' must reach
        // the failure toast.
        shadowOf(activity.contentResolver).registerOutputStream(uri, object : ByteArrayOutputStream() {
            override fun write(b: ByteArray, off: Int, len: Int) = throw IOException("disk full")
        })
        assertEquals("${AppI18n.t("第%1集").replace("%1", "1")}.txt", form.export(uri).getStringExtra(Intent.EXTRA_TITLE))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Export failed: disk full" }
    }
}
