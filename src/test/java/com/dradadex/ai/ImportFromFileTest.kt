/*
 * Checks that importing a novel from a file fills the import form. A drama project is seeded in
 * the backend, the test opens it from its card, and it steps through the import menus to the file
 * option. The file picker is then answered with a content URI whose byte stream and display name
 * come from Robolectric's shadow content resolver.
 */
package com.dradadex.ai

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.BaseCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ImportFromFileTest : BackendTest() {
    private val account = "+8613800138000"

    private fun View.tap(shown: String) = generateSequence(all(TextView::class.java) { it.text.toString() == AppI18n.t(shown) }.single() as View?) { it.parent as? View }
        .first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun aPickedFileFillsTheImportFormsTextAndTitle() {
        backend.projects.of(account).add(MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED).toJson())
        val activity = signedIn(account)
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A1000000033")
        // Reading the URI yields this text. The cursor reports a first row whose every column
        // reads as the file name, which is what the form's title is expected to come from.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream("第一章 雨夜\n林夏走进雨里。".toByteArray()))
        shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(column: Int) = "雨夜.txt"
            override fun close() = Unit
        })
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        latest().tap("导入")
        latest().tap(activity.getString(R.string.import_novel))
        val form = latest().apply { tap(AppI18n.t("从文件导入")) }
        // The file option must start an activity for a result, and its intent asks for any text
        // MIME type.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("text/*", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        val fields = form.all(EditText::class.java)
        // Fields in view order: the file name without its .txt extension becomes the title, and
        // the file's whole text fills the second field, newline included.
        assertEquals(listOf("雨夜", "第一章 雨夜\n林夏走进雨里。"), fields.map { it.text.toString() })
    }
}
