/*
 * Tests the project options dialog opened from a card's more icon. It covers renaming, deleting
 * with name confirmation, and video output settings that survive a list reload, plus the two-line
 * subtitle mode offered in Chinese. Each test seeds one drama project in the backend, signs in,
 * and opens that project's options. stored() then reads the single project back to check what the
 * app saved.
 */
package com.dradadex.ai

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProjectOptionsTest : BackendTest() {
    private val account = "+8613800138000"


    /**
     * Skips EditTexts so typed input is never taken for a label.
     */
    private fun View.texts(value: String) = all(TextView::class.java) { it.text.toString() == value && it !is EditText }
    private fun View.text(source: String) = texts(AppI18n.t(source)).single()
    /**
     * Only currently visible fields are counted, and single() fails if more than one is shown.
     */
    private fun View.field() = all(EditText::class.java) { it.isShown }.single()

    private fun stored() = backend.projects.of(account).single()

    /** A project in the backend, the app started on its list, and the project's options opened from its card. */
    private fun optionsOf(name: String): Pair<MainActivity, View> {
        backend.projects.of(account).add(MovieProject(name = name, type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED).toJson())
        val activity = signedIn(account)
        return activity to activity.reopen(name)
    }

    private fun MainActivity.reopen(name: String): View {
        waitUntil { views(TextView::class.java) { it.text == name }.isNotEmpty() }
        // single() assumes exactly one card, hence one more icon.
        views(MoreIconView::class.java).single().performClick()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Test
    fun renameShowsTheNewNameInTheList() {
        val (activity, options) = optionsOf("晨光")
        options.text("重命名").performClick()
        // A name made only of a space is refused with a message, and project.update is never
        // called.
        options.field().setText(" ")
        options.text(localized(activity, R.string.common_save_changes)).performClick()
        assertTrue(options.text("请输入影片名称").isShown)
        assertEquals(0, backend.calls("project.update"))

        options.field().setText("晨光新篇")
        options.text(localized(activity, R.string.common_save_changes)).performClick()
        waitUntil { activity.views(TextView::class.java) { it.text == "晨光新篇" }.isNotEmpty() }
        assertTrue(activity.views(TextView::class.java) { it.text == "晨光" }.isEmpty())
        assertEquals("晨光新篇", stored().getString("name"))
    }

    @Test
    fun deleteNeedsTheExactNameAndRemovesTheProject() {
        val (activity, options) = optionsOf("暮色")
        options.text("删除影片").performClick()
        val delete = options.text("删除")
        assertFalse(delete.isEnabled)
        // Delete stays disabled for a partial name, and clicking it then has no effect. The full
        // name with a trailing space enables it, so the comparison trims.
        options.field().setText("暮")
        assertFalse(delete.isEnabled)
        delete.performClick()
        options.field().setText("暮色 ")
        assertTrue(delete.isEnabled)
        assertEquals(0, backend.calls("project.delete"))

        delete.performClick()
        // After deletion the empty-list text appears and the backend holds no project.
        waitUntil { activity.views(TextView::class.java) { it.text == AppI18n.t("暂无影片") }.isNotEmpty() }
        assertTrue(backend.projects.of(account).isEmpty())
    }

    @Test
    fun chosenVideoSettingsComeBackAfterTheListReloads() {
        val (activity, options) = optionsOf("夜航")
        // Outside Chinese, only the None and Single line subtitle modes are offered.
        assertEquals(listOf("None", "Single line"), VideoSubtitleMode.entries.map { AppI18n.t(it.title) }.filter { options.texts(it).isNotEmpty() })
        // The quality tile's text is the resolution and its caption on two lines.
        options.text("1080P\n${AppI18n.t("成片画质")}").performClick()
        options.text("9:16").parent.let { it as View }.performClick()
        options.text("单行").parent.let { it as View }.performClick()
        options.text(SubtitleFonts.titleKey("serif")).performClick()
        val spec = "1080P · 9:16 · ${AppI18n.t("单行字幕")}"
        // The summary line combines the chosen resolution, ratio and subtitle mode.
        assertTrue(options.texts(spec).single().isShown)
        options.text(localized(activity, R.string.common_save_changes)).performClick()

        // Saving reloads the list, which is the second project.list call. The values are stored as
        // 1080p, 9:16, single and serif.
        waitUntil { backend.calls("project.list") == 2 && activity.views(MoreIconView::class.java).isNotEmpty() }
        assertEquals(listOf("1080p", "9:16", "single", "serif"), listOf("videoResolution", "videoAspectRatio", "videoSubtitleMode", "videoSubtitleFont").map(stored()::getString))
        val reopened = activity.reopen("夜航")
        // Reopening after the reload shows the same summary, with the serif font and the 1080P
        // tile selected.
        assertTrue(reopened.texts(spec).single().isShown)
        assertTrue(reopened.text(SubtitleFonts.titleKey("serif")).isSelected)
        assertTrue(reopened.text("1080P\n${AppI18n.t("成片画质")}").isSelected)
    }

    @Test
    fun inChineseTheTwoLineModeIsOfferedAndPreviewsBothTracks() {
        AppI18n.save(context, AppI18n.supportedLanguages.first { it.id == "zh-Hans" })
        val (_, options) = optionsOf("双语片")
        // The two-line tile previews a Chinese and an English track, and its own label is excluded
        // from the list.
        val dual = options.text("双行").parent as ViewGroup
        assertEquals(listOf("中文字幕", "English subtitles"), dual.all(TextView::class.java) { it.text != "双行" }.map { it.text.toString() })
        // The Chinese track label appears twice in the dialog, while English subtitles appears
        // only once.
        assertEquals(2, options.texts("中文字幕").size)
        assertEquals(1, options.texts("English subtitles").size)
    }
}
