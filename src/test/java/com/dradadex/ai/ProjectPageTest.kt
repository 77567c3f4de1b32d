package com.dradadex.ai

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.dradadex.backend.BackendStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProjectPageTest : BackendTest() {
    /**
     * Used both to seed the project and to sign in; the two must match for the signed-in session
     * to see the project.
     */
    private val account = "+8613800138000"


    /**
     * Returns null both when no TextView matches and when several do, because of singleOrNull, so
     * a repeated label reads as absent.
     */
    private fun View.text(shown: String) = all(TextView::class.java) { it.text.toString() == shown }.singleOrNull()
    /**
     * Translates the label, then clicks the first view with a click listener on the path from the
     * match up through its parents. If the label is missing, the sequence starts from null and is
     * empty, so first throws; it also throws when no ancestor is clickable.
     */
    private fun View.tap(source: String) = generateSequence(text(AppI18n.t(source)) as View?) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    /**
     * Reads the most recently shown dialog, so each call must come after the step that opens the
     * expected dialog.
     */
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Opens the project's page, with this many episodes, from its card in the Movies tab. */
    private fun openPage(episodes: Int = 0): View {
        val project = MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)
        // Episodes are keyed by this project's id and numbered 1..episodes with ids e1, e2, and so
        // on; when episodes is 0 the range is empty and none are added.
        backend.projects.of(account).add(project.toJson())
        (1..episodes).forEach { backend.episodes.of(BackendStandIn.ActionCall(JSONObject().put("movieId", project.id), account)).add(JSONObject().put("id", "e$it").put("number", "$it").put("title", "E$it")) }
        val activity = signedIn(account)
        // Clicks the title's grandparent, which carries the card's click handler and opens the
        // page as a dialog.
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        val page = latest()
        // The page counts as loaded once its count label matches the seeded number: for 12
        // episodes, "%1 集" becomes "12 集".
        waitUntil { page.text(AppI18n.t("%1 集").replace("%1", "$episodes")) != null }
        return page
    }

    /**
     * Goes through the import menu to the novel form, pastes the text and starts the conversion,
     * then returns the form's view so callers can read its later messages.
     */
    private fun View.importNovel(text: String): View {
        tap("导入")
        latest().tap("导入小说")
        return latest().also { it.field("粘贴小说正文").setText(text); it.tap("开始转换") }
    }

    @Test
    fun theTwelfthEpisodeCanBeScrolledTo() {
        // The row label joins the localized episode number with the seeded title, here E12.
        val last = openPage(12).text("${AppI18n.t("第%1集").replace("%1", "12")} · E12")!!
        // Scrolls the nearest ScrollView ancestor of the last row to its bottom; idle then lets
        // pending layout work run before visibility is checked.
        generateSequence(last as View) { it.parent as? View }.filterIsInstance<ScrollView>().first().fullScroll(View.FOCUS_DOWN)
        idle()
        // getGlobalVisibleRect is true only when some part of the row is visible on screen.
        assertTrue(last.getGlobalVisibleRect(Rect()))
    }

    @Test
    fun aTwoChapterNovelBecomesTwoEpisodes() {
        val page = openPage()
        // The first paste is dialogue only, so the form rejects it as script-like, points to
        // script import, and no script.importNovel call is made.
        val form = page.importNovel("林夏：你来了。\n陈默：我一直在等。")
        waitUntil { form.text(AppI18n.t("内容像剧本，请改用导入剧本")) != null }
        assertEquals(0, backend.calls("script.importNovel"))

        // Two chapter headings give two episodes, each titled by its heading line, and the page
        // shows a background progress link while the conversion runs.
        form.field("粘贴小说正文").setText("第一章 雨夜\n林夏走进雨里。\n她听见脚步声。\n第二章 黎明\n天亮了。")
        form.tap("开始转换")
        waitUntil { page.text(AppI18n.t("后台生成中 · 查看进度")) != null }
        waitUntil { page.text(AppI18n.t("%1 集").replace("%1", "2")) != null }
        assertTrue(page.text("${AppI18n.t("第%1集").replace("%1", "1")} · 第一章 雨夜") != null)
        assertTrue(page.text("${AppI18n.t("第%1集").replace("%1", "2")} · 第二章 黎明") != null)
        // text() returns null on duplicates, so this requires exactly one view to show this scene
        // summary.
        assertTrue(page.text(AppI18n.t("2 场景 · 未分镜")) != null)
        // There is exactly one conversion call across both attempts, because the rejected first
        // paste never reached convertNovel.
        assertEquals(1, backend.calls("script.convertNovel"))
    }

    @Test
    fun aScriptIsImportedAsItIsOneEpisodePerHeading() {
        val page = openPage()
        page.tap("导入")
        latest().tap("导入剧本")
        val form = latest()
        // Each "第N集" line starts an episode whose title is that heading line itself.
        form.field("粘贴剧本正文").setText("第1集 出发\n场景 1\n林夏：走。\n第2集 回来\n陈默：停。")
        form.tap("开始导入")
        waitUntil { page.text(AppI18n.t("%1 集").replace("%1", "2")) != null }
        assertTrue(page.text("${AppI18n.t("第%1集").replace("%1", "2")} · 第2集 回来") != null)
        assertEquals(0, backend.calls("script.convertNovel"))
        (page.text("${AppI18n.t("第%1集").replace("%1", "1")} · 第1集 出发")!!.parent as View).performClick()
        // The episode form loads asynchronously, and its script field is enabled only once loading
        // ends, hence the wait.
        val episode = latest()
        waitUntil { episode.field("剧本正文").isEnabled }
        // The stored script keeps the heading, then a blank line, then the episode's body.
        assertEquals("第1集 出发\n\n场景 1\n林夏：走。", episode.field("剧本正文").text.toString())
    }

    @Test
    fun aFailedConversionShowsItsFailedLine() {
        val page = openPage()
        // The second chapter has a heading but no body, which the conversion refuses with the
        // reason below.
        val form = page.importNovel("第一章\n林夏走进雨里。\n第二章\n")
        val reason = AppI18n.t("有章节没有正文，无法转为剧本")
        waitUntil { page.text(AppI18n.t("转剧本失败 · 查看原因")) != null }
        // On the form, the failure shows as the status line and the reason joined by a newline.
        waitUntil { form.text("${AppI18n.t("转剧本失败")}\n$reason") != null }

        page.tap("转剧本失败 · 查看原因")
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        waitUntil { progress.window!!.decorView.text(reason) != null }
        // The positive button retries the failed conversion.
        assertEquals(View.VISIBLE, progress.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The retry sends a second convertNovel call, which fails the same way, and the progress
        // dialog stays open showing the reason.
        waitUntil { backend.calls("script.convertNovel") == 2 && progress.window!!.decorView.text(reason) != null }
        assertTrue(progress.isShowing)

        // The neutral button opens a new alert; accepting it leaves the page on its empty-episodes
        // hint.
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== progress }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { page.text(AppI18n.t("还没有分集：导入小说或剧本，或在线写剧本")) != null }
    }

    @Test
    fun anEpisodeEditedInTheFormKeepsItsText() {
        val page = openPage()
        page.tap("导入")
        latest().tap("在线写剧本")
        val form = latest()
        form.field("分集标题").setText("")
        form.tap("保存")
        // A blank title is refused at once, so the error can be read without waiting.
        assertTrue(form.text(AppI18n.t("请输入分集标题")) != null)
        form.field("分集标题").setText("开场")
        form.field("剧本正文").setText("场景 1\n林夏：出发。")
        form.tap("保存")
        waitUntil { page.text("${AppI18n.t("第%1集").replace("%1", "1")} · 开场") != null }

        // The scene summary on the row is itself tappable and opens the edit form.
        page.tap("1 场景 · 未分镜")
        val edit = latest()
        waitUntil { edit.field("剧本正文").isEnabled }
        assertEquals("场景 1\n林夏：出发。", edit.field("剧本正文").text.toString())
        // Adding a second scene heading raises the row's summary to two scenes once the form is
        // saved.
        edit.field("剧本正文").setText("场景 1\n林夏：出发。\n场景 2\n陈默：等等。")
        edit.field("备注").setText("雨声")
        edit.tap("保存")
        waitUntil { page.text(AppI18n.t("2 场景 · 未分镜")) != null }

        page.tap("2 场景 · 未分镜")
        val again = latest()
        waitUntil { again.field("剧本正文").isEnabled }
        assertEquals(listOf("开场", "场景 1\n林夏：出发。\n场景 2\n陈默：等等。", "雨声"), listOf("分集标题", "剧本正文", "备注").map { again.field(it).text.toString() })
    }
}
