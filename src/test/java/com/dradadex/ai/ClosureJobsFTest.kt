package com.dradadex.ai

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A segment's regenerate with feedback (398) and the shot form's duration field (461). */
@RunWith(RobolectricTestRunner::class)
class ClosureJobsFTest : BackendTest() {
    private val account = "+8613800138000"

    private fun View.texts(source: String) = all(TextView::class.java) { it.text.toString() == AppI18n.t(source) }
    private fun View.tap(source: String) = generateSequence(texts(source).first() as View?) { it.parent as View? }.first { it.hasOnClickListeners() }.performClick()
    private fun View.icon(source: String) = all(ImageButton::class.java) { it.contentDescription == AppI18n.t(source) }.first()
    private fun View.field(hint: String) = all(EditText::class.java) { it.hint == AppI18n.t(hint) }.single()
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /** Writes a one-scene episode on a new project's page and opens its storyboard. */
    private fun openStoryboard(): View {
        backend.projects.of(account).add(MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED).toJson())
        val activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        val page = latest().window!!.decorView
        waitUntil { page.texts("导入").isNotEmpty() }
        page.tap("导入")
        latest().window!!.decorView.tap("在线写剧本")
        val write = latest().window!!.decorView
        write.field("分集标题").setText("开场")
        write.field("剧本正文").setText("场景 1\n林夏：出发。")
        write.tap("保存")
        waitUntil { page.texts("1 场景 · 未分镜").isNotEmpty() }
        page.tap("1 场景 · 未分镜")
        val form = latest().window!!.decorView
        waitUntil { form.field("剧本正文").isEnabled }
        form.tap("分镜")
        return latest().window!!.decorView.also { board -> waitUntil { board.texts("还没有分镜：生成分镜，或新建镜头").isNotEmpty() } }
    }

    @Test
    fun regeneratingAVideoSendsTheFeedbackGivenInItsConfirmation() {
        val board = openStoryboard()
        board.tap("生成分镜")
        waitUntil { board.texts("镜头 1").isNotEmpty() }
        board.icon("生成视频").performClick()
        latest().window!!.decorView.let { progress -> waitUntil { progress.texts("视频生成成功").isNotEmpty() }; progress.tap("返回") }
        waitUntil { board.texts("✓ 视频已生成").isNotEmpty() }
        board.icon("重新生成视频").performClick()
        val confirm = latest() as AlertDialog
        confirm.window!!.decorView.field("修改意见（可选）").setText("  节奏再慢一点 ")
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val progress = latest().window!!.decorView
        waitUntil { progress.texts("视频生成成功").isNotEmpty() }
        assertEquals("节奏再慢一点", progress.field("修改意见（可选）").text.toString())
        assertEquals("节奏再慢一点", backend.storyboards.shots(account).single().getString("videoEditPrompt"))
    }

    @Test
    fun theDurationFieldKeepsAValidLengthWhenLeft() {
        val board = openStoryboard()
        board.icon("新建镜头").performClick()
        val shot = latest().window!!.decorView
        val duration = shot.field("时长（秒）")
        val note = shot.all(TextView::class.java) { it.tag == "shot.note" }.single()
        fun leave(typed: String): String {
            duration.requestFocus()
            duration.setText(typed)
            shot.field("镜头名称").requestFocus()
            return duration.text.toString()
        }
        assertEquals("30", leave("99"))
        assertEquals(AppI18n.t("时长为 %1 至 %2 秒").replace("%1", "4").replace("%2", "30"), note.text.toString())
        assertEquals("12" to "", leave("12") to note.text.toString())
        assertEquals("12", leave(""))
        duration.requestFocus()
        assertEquals(0 to 2, duration.selectionStart to duration.selectionEnd)
    }
}
