/*
 * Covers the storyboard opened from an episode's form. openStoryboard seeds a project, writes a
 * two-scene episode and opens the board. drafted turns the empty board into two shots. Each test
 * then works on those shots through the dialogs they open, and reads the backend's stored shots to
 * confirm what was saved. Dialogs are reached by being the latest one shown, so every step must
 * finish opening its dialog before the next latest() call. Labels are matched in their AppI18n.t
 * form, and a tap climbs from the label to its first clickable ancestor.
 */
package com.dradadex.ai

import android.app.AlertDialog
import android.app.Dialog
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StoryboardTest : BackendTest() {
    private val account = "+8613800138000"

    private fun View.texts(source: String) = all(TextView::class.java) { it.text.toString() == AppI18n.t(source) }
    /**
     * Uses the first matching label, so a repeated label does not fail the tap, then climbs to the
     * first ancestor with a click listener.
     */
    private fun View.tap(source: String) = generateSequence(texts(source).first() as View?) { it.parent as View? }.first { it.hasOnClickListeners() }.performClick()
    /**
     * Image buttons are told apart only by their content description, matched in its AppI18n.t
     * form.
     */
    private fun View.icon(source: String) = all(ImageButton::class.java) { it.contentDescription == AppI18n.t(source) }
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /** Writes a two-scene episode on a new project's page, opens its form, then its storyboard; gives the form and the storyboard. */
    private fun openStoryboard(): Pair<Dialog, View> {
        val project = MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)
        backend.projects.of(account).add(project.toJson())
        val activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        val page = latest().window!!.decorView
        waitUntil { page.texts("导入").isNotEmpty() }
        page.tap("导入")
        latest().window!!.decorView.tap("在线写剧本")
        val write = latest().window!!.decorView
        write.field("分集标题").setText("开场")
        // Two '场景' headings split the script into two scenes. The page row then reports them as '2
        // 场景 · 未分镜', and drafting makes two shots from them.
        write.field("剧本正文").setText("场景 1\n林夏：出发。\n场景 2\n陈默：等等。")
        write.tap("保存")
        // Waits until the saved episode's row shows its scene count; tapping the row reopens the
        // episode's form.
        waitUntil { page.texts("2 场景 · 未分镜").isNotEmpty() }
        page.tap("2 场景 · 未分镜")
        val form = latest()
        // The form is used only once its script field is enabled.
        waitUntil { form.window!!.decorView.field("剧本正文").isEnabled }
        form.window!!.decorView.tap("分镜")
        // The form is returned too, so tests can close it or reopen the board from it.
        return form to latest().window!!.decorView
    }

    private fun View.drafted() {
        // Drafting is offered on the empty board, so the empty message must show first; '镜头 2'
        // appearing marks both shots as made.
        waitUntil { texts("还没有分镜：生成分镜，或新建镜头").isNotEmpty() }
        tap("生成分镜")
        waitUntil { texts("镜头 2").isNotEmpty() }
    }

    @Test
    fun aStoryboardDraftMakesSegments() {
        val (form, board) = openStoryboard()
        board.drafted()
        // Shot titles come out in script order, one per scene.
        assertEquals(listOf("镜头 1", "镜头 2"), board.all(TextView::class.java) { it.text.startsWith("镜头 ") }.map { it.text.toString() })
        assertEquals(2, board.texts("⚡ 待生成视频").size)
        // '0 / 2 片段' counts no videos out of two segments, and the second shot carries the second
        // scene's text.
        assertTrue(board.texts("0 / 2 片段").isNotEmpty() && board.texts("场景 2\n陈默：等等。").isNotEmpty())

        board.icon("关闭").single().performClick()
        form.dismiss()
        // After the board and form close, the first shown dialog, the project page, shows its
        // episode row with segment and video counts.
        waitUntil { ShadowDialog.getShownDialogs().first().window!!.decorView.texts("2 场景 · 2 片段 · 视频 0/2").isNotEmpty() }
    }

    @Test
    fun aSegmentsVideoJobEndsWithItsVideoPlayable() {
        val board = openStoryboard().second
        board.drafted()
        // Starts the first shot's video job; its progress dialog must report success before
        // returning to the board.
        board.icon("生成视频").first().performClick()
        val progress = latest().window!!.decorView
        waitUntil { progress.texts("视频生成成功").isNotEmpty() }
        progress.tap("返回")
        waitUntil { board.texts("✓ 视频已生成").isNotEmpty() && board.all(VideoView::class.java) { true }.isNotEmpty() }

        val video = board.all(VideoView::class.java) { true }.single()
        val shadow = shadowOf(video) as ShadowVideoView
        // The VideoView's source must be a file the backend serves, checked by its origin prefix
        // and by the MP4 'ftyp' box at bytes 4 to 8.
        val clip = backend.files.get(shadow.videoURIString)!!
        assertTrue(shadow.videoURIString.startsWith(backend.origin))
        assertEquals("video/mp4" to "ftyp", clip.mimeType to String(clip.bytes, 4, 4))
        // The shadow VideoView makes no player, so its controller is given the view as a device's VideoView does.
        ReflectionHelpers.getField<MediaController>(video.parent, "controls").setMediaPlayer(video)
        // The prepared callback is fired by hand, and the click that follows must leave the shadow
        // in START.
        shadow.onPreparedListener.onPrepared(MediaPlayer())
        video.performClick()
        assertEquals(ShadowVideoView.START, shadow.currentVideoState)
        // Effects stay hidden while the bootstrap says they are unavailable.
        assertEquals(1 to 0, board.icon("重新生成视频").size to board.icon("视频特效").size)
    }

    @Test
    fun anEditToAShotChangedElsewhereIsRefused() {
        val (form, drafting) = openStoryboard()
        drafting.drafted()
        // Adds role r1 to the library and makes the first stored shot reference it directly in the
        // backend; reopening the board from the form loads that change.
        backend.library.of(account)["r1"] = JSONObject().put("id", "r1").put("type", "role").put("name", "林夏")
        backend.storyboards.shots(account).first().put("references", JSONArray().put("r1"))
        form.window!!.decorView.tap("分镜")
        val board = latest().window!!.decorView.apply { waitUntil { texts("镜头 2").isNotEmpty() } }
        board.icon("编辑镜头").first().performClick()
        val shot = latest().window!!.decorView
        // The shot editor must show one chosen reference, read from the shot's stored references.
        waitUntil { shot.all(TextView::class.java) { it.text == AppI18n.t("参照物") + " · " + AppI18n.t("已选 %1 个").replace("%1", "1") }.isNotEmpty() }
        assertEquals("场景 1\n林夏：出发。", shot.field("分镜剧本").text.toString())
        // 40 is above the 30-second maximum, so the save is refused with the range message.
        shot.field("时长（秒）").setText("40")
        shot.tap("保存")
        assertTrue(shot.texts("每段视频请选择 4 至 30 整数秒；更长的剧本请先拆成多个片段。").isNotEmpty())

        // The stored shot is rewritten with new text and a fresh updatedAt, making the editor's
        // copy outdated.
        backend.storyboards.shots(account).first().put("text", "场景 1\n陈默：别走。").put("updatedAt", Instant.now().toString())
        shot.field("时长（秒）").setText("8")
        shot.field("分镜剧本").setText("场景 1\n林夏：我先走。")
        shot.tap("保存")
        // The save is refused as a conflict: the editor stays open with the typed script, and the
        // backend keeps the other edit.
        waitUntil { shot.texts("此镜头已在其他位置修改，请刷新后再编辑，当前输入已保留").isNotEmpty() }
        assertTrue(latest().isShowing)
        assertEquals("场景 1\n林夏：我先走。", shot.field("分镜剧本").text.toString())
        assertEquals("场景 1\n陈默：别走。", backend.storyboards.shots(account).first().getString("text"))
    }

    @Test
    fun regeneratingAVideoSendsTheFeedbackGivenInItsConfirmation() {
        val board = openStoryboard().second
        board.drafted()
        board.icon("生成视频").first().performClick()
        latest().window!!.decorView.let { progress -> waitUntil { progress.texts("视频生成成功").isNotEmpty() }; progress.tap("返回") }
        waitUntil { board.texts("✓ 视频已生成").isNotEmpty() }
        board.icon("重新生成视频").single().performClick()
        val confirm = latest() as AlertDialog
        // Padded with spaces, so the trimmed value is what must appear on the progress dialog and
        // in the stored shot.
        confirm.window!!.decorView.field("修改意见（可选）").setText("  节奏再慢一点 ")
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val progress = latest().window!!.decorView
        waitUntil { progress.texts("视频生成成功").isNotEmpty() }
        assertEquals("节奏再慢一点", progress.field("修改意见（可选）").text.toString())
        assertEquals("节奏再慢一点", backend.storyboards.shots(account).first().getString("videoEditPrompt"))
    }

    @Test
    fun theDurationFieldKeepsAValidLengthWhenLeft() {
        val board = openStoryboard().second
        board.icon("新建镜头").single().performClick()
        val shot = latest().window!!.decorView
        val duration = shot.field("时长（秒）")
        val note = shot.all(TextView::class.java) { it.tag == "shot.note" }.single()
        // Types a value, then moves focus to the name field so the duration is checked on leaving,
        // and returns what the field holds afterwards.
        fun leave(typed: String): String {
            duration.requestFocus()
            duration.setText(typed)
            shot.field("镜头名称").requestFocus()
            return duration.text.toString()
        }
        // 99 is above the range, so it is clamped to 30 and the note gives the 4 to 30 range.
        assertEquals("30", leave("99"))
        assertEquals(AppI18n.t("时长为 %1 至 %2 秒").replace("%1", "4").replace("%2", "30"), note.text.toString())
        // A valid 12 is kept, and the note is cleared.
        assertEquals("12" to "", leave("12") to note.text.toString())
        // Left empty, the field goes back to the last valid value, 12.
        assertEquals("12", leave(""))
        duration.requestFocus()
        // Refocusing selects the whole two-digit value, from 0 to 2.
        assertEquals(0 to 2, duration.selectionStart to duration.selectionEnd)
    }

    /** The drafted storyboard and its batch video picker. */
    private fun openPicker(): Pair<View, View> {
        val board = openStoryboard().second
        board.drafted()
        board.tap("批量生成视频")
        return board to latest().window!!.decorView
    }

    private fun generated(count: Int) = AppI18n.t("已生成 %1 个视频").replace("%1", "$count")

    @Test
    fun theChosenShotsGetTheirVideosAtOnce() {
        val (board, picker) = openPicker()
        // Every shot still waiting for a video starts ticked.
        assertEquals(listOf("镜头 1", "镜头 2"), picker.all(CheckBox::class.java) { it.isChecked }.map { it.text.toString() })
        picker.tap("生成视频")
        waitUntil { picker.texts(generated(2)).isNotEmpty() && board.texts("✓ 视频已生成").size == 2 }
        assertEquals(listOf(true, true), backend.storyboards.shots(account).map { it.optBoolean("generated") })
        // Shots with a finished video are disabled, and ' ✓' is added after their title.
        assertEquals(listOf("镜头 1 ✓", "镜头 2 ✓"), picker.all(CheckBox::class.java) { !it.isEnabled }.map { it.text.toString() })
        board.tap("批量生成视频")
        // With every shot done, the batch button gives this toast instead of a picker.
        assertEquals(AppI18n.t("没有待生成视频的镜头"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyChoiceIsRefusedARunningBatchIsNotSentAgainAndASecondRunCountsItsOwnShots() {
        val picker = openPicker().second
        val boxes = picker.all(CheckBox::class.java)
        // Unticks both boxes, leaving nothing chosen.
        boxes.forEach(View::performClick)
        picker.tap("生成视频")
        assertTrue(picker.texts("请至少选择一个镜头").isNotEmpty())
        // backend.calls counts requests of the action; zero shows that the empty choice was
        // refused before any request.
        assertEquals(0, backend.calls("video.segmentGenerate"))

        boxes.first().performClick()
        // The second tap comes while the first batch runs: it is refused with the wait message,
        // and only one request reaches the backend.
        picker.tap("生成视频")
        picker.tap("生成视频")
        assertTrue(picker.texts("视频正在生成，请稍候").isNotEmpty())
        waitUntil { picker.texts(generated(1)).isNotEmpty() }
        assertEquals(1, backend.calls("video.segmentGenerate"))
        assertEquals(listOf(true, false), backend.storyboards.shots(account).map { it.optBoolean("generated") })
        assertTrue(boxes[1].isEnabled && !boxes[0].isEnabled)

        boxes[1].performClick()
        picker.tap("生成视频")
        waitUntil { boxes[1].text.endsWith(" ✓") }
        // The second run reports 1, the shot it made itself, not the 2 finished in total.
        assertTrue(picker.texts(generated(1)).isNotEmpty())
    }
}
