package com.dradadex.ai

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dradadex.backend.BackendStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A storyboard's videos made at once from its batch picker (526, DialogJsonResultLambda). */
@RunWith(RobolectricTestRunner::class)
class ClosureJobsGTest : BackendTest() {
    private val account = "+8613800138000"

    private fun View.texts(shown: String) = all(TextView::class.java) { it.text.toString() == AppI18n.t(shown) }
    private fun View.tap(shown: String) = generateSequence(texts(shown).first() as View?) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun generated(count: Int) = AppI18n.t("已生成 %1 个视频").replace("%1", "$count")

    /** An episode of two scenes, its storyboard drafted from the episode's form, then its batch picker: the storyboard and the picker. */
    private fun openPicker(): Pair<View, View> {
        val project = MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)
        backend.projects.of(account).add(project.toJson())
        backend.episodes.of(BackendStandIn.ActionCall(JSONObject().put("movieId", project.id), account))
            .add(JSONObject().put("id", "e1").put("number", "1").put("title", "开场").put("scenes", 2).put("scriptText", "场景 1\n林夏：出发。\n场景 2\n陈默：等等。"))
        val activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        val page = latest()
        waitUntil { page.texts("2 场景 · 未分镜").isNotEmpty() }
        page.tap("2 场景 · 未分镜")
        val form = latest()
        waitUntil { form.all(EditText::class.java) { it.hint == AppI18n.t("剧本正文") }.single().isEnabled }
        form.tap("分镜")
        val board = latest()
        waitUntil { board.texts("还没有分镜：生成分镜，或新建镜头").isNotEmpty() }
        board.tap("生成分镜")
        waitUntil { board.texts("镜头 2").isNotEmpty() }
        board.tap("批量生成视频")
        return board to latest()
    }

    @Test
    fun theChosenShotsGetTheirVideosAtOnce() {
        val (board, picker) = openPicker()
        assertEquals(listOf("镜头 1", "镜头 2"), picker.all(CheckBox::class.java) { it.isChecked }.map { it.text.toString() })
        picker.tap("生成视频")
        waitUntil { picker.texts(generated(2)).isNotEmpty() && board.texts("✓ 视频已生成").size == 2 }
        assertEquals(listOf(true, true), backend.storyboards.shots(account).map { it.optBoolean("generated") })
        assertEquals(listOf("镜头 1 ✓", "镜头 2 ✓"), picker.all(CheckBox::class.java) { !it.isEnabled }.map { it.text.toString() })
        board.tap("批量生成视频")
        assertEquals(AppI18n.t("没有待生成视频的镜头"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyChoiceIsRefusedAndARunningBatchIsNotSentAgain() {
        val picker = openPicker().second
        val boxes = picker.all(CheckBox::class.java)
        boxes.forEach(View::performClick)
        picker.tap("生成视频")
        assertTrue(picker.texts("请至少选择一个镜头").isNotEmpty())
        assertEquals(0, backend.calls("video.segmentGenerate"))

        boxes.first().performClick()
        picker.tap("生成视频")
        picker.tap("生成视频")
        assertTrue(picker.texts("视频正在生成，请稍候").isNotEmpty())
        waitUntil { picker.texts(generated(1)).isNotEmpty() }
        assertEquals(1, backend.calls("video.segmentGenerate"))
        assertEquals(listOf(true, false), backend.storyboards.shots(account).map { it.optBoolean("generated") })
        assertTrue(boxes[1].isEnabled && !boxes[0].isEnabled)
    }
}
