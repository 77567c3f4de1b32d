/*
 * Tests the script editor that opens from an episode's form. openEditor seeds a project, writes
 * one episode titled 雨夜 online with a two-scene script, and opens the editor. It also sets page,
 * which is lateinit, so openForm may only run after openEditor. The tests move a scene up and
 * save, duplicate a scene and undo through the version list, run a polish job on the current
 * scene, and retry a failed dialogue suggestion from its failure sheet.
 */
package com.dradadex.ai

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScriptEditorTest : BackendTest() {
    private val account = "+8613800138000"
    /**
     * Each of the two scenes starts with a "场景：" line; the second scene's dialogue has a double
     * space and a doubled full stop, which the polish test expects to be tidied.
     */
    private val script = "场景：雨夜街头\n林夏：你来了。\n场景：清晨车站\n陈默：我  一直在等。。\n"
    /**
     * A getter, so the row label is built with AppI18n.t when it is read rather than when the
     * class is constructed.
     */
    private val row get() = "${AppI18n.t("第%1集").replace("%1", "1")} · 雨夜"
    /**
     * Set by openEditor and read by openForm.
     */
    private lateinit var page: View


    private fun View.text(shown: String) = all(TextView::class.java) { it.text.toString() == shown }.singleOrNull()
    private fun View.tap(source: String) = generateSequence(text(AppI18n.t(source)) as View?) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    /** The episode's form, loaded from its row on the project's page. */
    private fun openForm(): View {
        page.tap(row)
        // The script field becomes enabled once the episode has loaded.
        return latest().also { form -> waitUntil { form.field("剧本正文").isEnabled } }
    }

    /** Writes an episode online on a project's page, then opens its script editor from the episode's form. */
    private fun openEditor(): View {
        val project = MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)
        backend.projects.of(account).add(project.toJson())
        val activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        page = latest()
        // Waits for the zero-episode count so the page has loaded before the import menu is
        // tapped.
        waitUntil { page.text(AppI18n.t("%1 集").replace("%1", "0")) != null }
        page.tap("导入")
        latest().tap("在线写剧本")
        latest().apply { field("分集标题").setText("雨夜"); field("剧本正文").setText(script); tap("保存") }
        waitUntil { page.text(row) != null }
        openForm().tap("编辑剧本")
        return latest()
    }

    @Test
    fun aSceneMovedUpIsSavedInItsNewPlace() {
        val editor = openEditor()
        val input = editor.field("剧本正文")
        // Putting the caret inside the second scene makes it the one moved.
        input.setSelection(script.indexOf("清晨"))
        editor.tap("上移")
        val moved = "场景：清晨车站\n陈默：我  一直在等。。\n场景：雨夜街头\n林夏：你来了。\n"
        assertEquals(moved, input.text.toString())
        editor.tap("上移")
        // That scene is now first, so a second move up is refused with a message and the text does
        // not change.
        assertTrue(editor.text(AppI18n.t("这一场无法这样调整")) != null)
        assertEquals(moved, input.text.toString())

        editor.tap("保存")
        waitUntil { editor.text(AppI18n.t("剧本已保存")) != null }
        // Reopening the form shows the scenes in their saved order.
        assertEquals(moved, openForm().field("剧本正文").text.toString())
    }

    @Test
    fun undoBringsTheLastVersionBack() {
        val editor = openEditor()
        val input = editor.field("剧本正文")
        // The editor's single spinner holds the version list, and the tool edit below adds one
        // entry to it.
        val versions = editor.all(DradaDexSpinner::class.java) { true }.single()
        input.setSelection(0)
        editor.tap("复制场景")
        val duplicated = "场景：雨夜街头\n林夏：你来了。\n场景：雨夜街头\n林夏：你来了。\n场景：清晨车站\n陈默：我  一直在等。。\n"
        assertEquals(duplicated, input.text.toString())
        assertEquals(2, versions.count)
        // Typing adds a line directly. The first undo drops that line and the second undoes the
        // duplication. A third undo finds nothing older, so the text stays as written and one
        // version remains.
        input.setText(duplicated + "陈默：走吧。")

        editor.tap("撤销")
        assertEquals(duplicated, input.text.toString())
        editor.tap("撤销")
        assertEquals(script, input.text.toString())
        editor.tap("撤销")
        assertEquals(script, input.text.toString())
        assertEquals(1, versions.count)
    }

    @Test
    fun aPolishJobsResultReplacesTheScenesText() {
        val editor = openEditor()
        val input = editor.field("剧本正文")
        input.setSelection(script.indexOf("清晨"))
        editor.tap("AI 工具")
        latest().tap("润色本场")
        // The field is disabled while the polish job runs.
        assertFalse(input.isEnabled)
        waitUntil { input.isEnabled }
        // Only the second scene, where the caret sits, is replaced: its double space and doubled
        // full stop are reduced, and a polish marker line is appended.
        assertEquals("场景：雨夜街头\n林夏：你来了。\n场景：清晨车站\n陈默：我 一直在等。\n（已润色）\n", input.text.toString())
        editor.tap("撤销")
        // One undo brings back the whole original script.
        assertEquals(script, input.text.toString())
    }

    @Test
    fun aFailedSuggestionOpensTheFailureSheetAndItsRetryRunsAgain() {
        val editor = openEditor()
        val input = editor.field("剧本正文")
        // This scene has only an action line and no dialogue, which the dialogue suggestion
        // refuses.
        input.setText("场景：空巷\n△ 风吹过。\n")
        input.setSelection(0)
        editor.tap("AI 工具")
        latest().tap("对白建议")
        waitUntil { latest().text(AppI18n.t("AI 工具失败")) != null }
        val sheet = latest()
        assertTrue(sheet.text(AppI18n.t("这一场没有对白，无法续写")) != null)
        // The field is enabled again after the failure.
        assertTrue(input.isEnabled)

        // Gives the scene a line of dialogue before retrying, so the retry succeeds.
        input.setText("场景：空巷\n林夏：有人吗。\n")
        input.setSelection(0)
        sheet.tap("重试")
        // On success, an alert appears, and accepting it appends the suggested line.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { input.text.toString() == "场景：空巷\n林夏：有人吗。\n林夏：有人吗？\n" }
        // Two dialogue.aiSuggest calls were made: the failed one and the retry.
        assertEquals(2, backend.calls("dialogue.aiSuggest"))
    }
}
