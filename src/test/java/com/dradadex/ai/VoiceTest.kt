/*
 * Tests the role voice editor opened from a resource editor: importing parts, the length rule,
 * language choice, preview playback and microphone permission. Imported files are built from
 * repeated FRAME bytes and read by the two shadows, so a file of n frames lasts n × 100 ms. import
 * registers such a file under a content Uri and answers the audio picker with it. Results are read
 * back from the editor's step rows and from the backend's resource list.
 */
package com.dradadex.ai

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/**
 * The test's audio files are AAC frames of 100 ms, each the bytes of FRAME: the shadows below read
 * their length and samples from them, and Robolectric's MediaMuxer writes the samples it is given.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VoiceTest.FrameExtractor::class, VoiceTest.FrameRetriever::class])
class VoiceTest : BackendTest() {
    @Test
    fun aVoiceOfThreeImportedSegmentsIsSavedOnTheRole() {
        val activity = signedIn()
        // The role is created on the backend first, so it is listed on the resources tab.
        post(activity, "resource.create", JSONObject().put("type", "role").put("name", "林黛玉"))
        activity.selectTab(1)
        waitUntil { activity.views(TextView::class.java) { it.text.toString() == "林黛玉" }.isNotEmpty() }
        activity.views(TextView::class.java) { it.text.toString() == "林黛玉" }.single().let { (it.parent.parent as View).performClick() }
        idle()
        val resourceEditor = ShadowDialog.getLatestDialog()
        val editor = openVoice(resourceEditor)
        // 60, 70 and 80 frames last 6, 7 and 8 seconds, so the step rows end in 00:06, 00:07 and
        // 00:08.
        listOf(60, 70, 80).forEachIndexed { index, frames ->
            step(activity, editor, index).performClick()
            import(activity, editor, "part$index.m4a", frames)
            waitUntil { step(activity, editor, index).text.endsWith("00:0${6 + index}") }
        }
        // Ticked before '完成'; the saved voice then has authorized set to true.
        editor.find(CheckBox::class.java).isChecked = true
        editor.find(TextView::class.java) { it.text.toString() == activity.tr("完成") }.performClick()

        // The resource editor's voice label joins the tr forms of three labels with ' · ' and ends
        // in '.m4a'.
        waitUntil { resourceEditor.text(listOf("中文", "普通话", "角色声音参考").joinToString(" · ") { activity.tr(it) } + ".m4a") }
        val voice = library(activity).getJSONObject("voice")
        val ranges = voice.getJSONArray("segmentRanges")
        // The parts are laid end to end in one voice: they start at 0, 6 and 13 (6 + 7) and last
        // 6, 7 and 8 seconds.
        assertEquals(listOf(0.0 to 6.0, 6.0 to 7.0, 13.0 to 8.0), (0 until 3).map { ranges.getJSONObject(it).let { r -> r.getDouble("start") to r.getDouble("duration") } })
        assertTrue(voice.getBoolean("authorized"))
        // No language was picked in this test, yet zh-CN is stored on the role's metadata.
        assertEquals("zh-CN", library(activity).getJSONObject("metadata").getString("speechLanguage"))
        // Opened again, the three parts are cut from the saved voice.
        val reopened = openVoice(resourceEditor)
        waitUntil { (0 until 3).all { step(activity, reopened, it).text.endsWith("00:0${6 + it}") } }
    }

    @Test
    fun aSegmentShorterThanTheMinimumIsRefusedWithItsMessage() {
        val activity = signedIn()
        val editor = openVoice(newResource(activity))
        import(activity, editor, "short.m4a", 30)
        val controls = editor.find(ResourceVoiceCaptureControls::class.java)
        waitUntil { controls.status.text == activity.tr("参考声音须为 5–60 秒，建议清晰朗读 10–20 秒") }
        assertTrue(step(activity, editor, 0).text.endsWith(activity.tr("未录音")))
    }

    @Test
    fun aNewRolesVoiceAndLanguageAreSavedWithIt() {
        val activity = signedIn()
        val resourceEditor = newResource(activity)
        resourceEditor.find(EditText::class.java) { it.hint == activity.tr("名称") }.setText("旅人")
        val editor = openVoice(resourceEditor)
        editor.find(TextView::class.java) { it.text.toString() == activity.tr("配音语言") }.let { (it.parent as View).performClick() }
        val selector = ShadowDialog.getLatestDialog()
        // Typing 'eng' filters the list: '日语' drops out while '英语' stays.
        selector.find(EditText::class.java).setText("eng")
        assertFalse(selector.text(activity.tr("日语")))
        selector.find(TextView::class.java) { it.text.toString() == activity.tr("英语") }.performClick()
        import(activity, editor, "hello.m4a", 90)
        // 90 frames last 9 seconds.
        waitUntil { step(activity, editor, 0).text.endsWith("00:09") }
        editor.find(TextView::class.java) { it.text.toString() == activity.tr("完成") }.performClick()
        waitUntil { !editor.isShowing && resourceEditor.text(activity.tr("英语") + " · hello.m4a") }
        // The save tag stores the new role with the voice and language the editor set.
        resourceEditor.find(View::class.java) { it.tag == "save" }.performClick()

        waitUntil { !resourceEditor.isShowing }
        val role = library(activity)
        assertEquals("en", role.getJSONObject("metadata").getString("speechLanguage"))
        assertEquals(9.0, role.getJSONObject("voice").getJSONArray("segmentRanges").getJSONObject(0).getDouble("duration"), 0.0)
    }

    @Test
    fun aPreviewPlaysTheSpeechTheBackendMade() {
        val played = mutableListOf<String>()
        // Records each data source the player is given and reports a 1 000 ms duration for it.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            played += ReflectionHelpers.getField<String>(source, "dataSource")
            ShadowMediaPlayer.MediaInfo(1_000, 0)
        }
        val activity = signedIn()
        openVoice(newResource(activity)).find(ResourceVoiceCaptureControls::class.java).preview.performClick()
        waitUntil { played.isNotEmpty() }
        assertTrue(played.single().startsWith("${backend.origin}/files/"))
        // The preview file begins with a RIFF header, so the backend returned WAV audio.
        assertEquals("RIFF", String(backend.files.get(played.single())!!.bytes, 0, 4))
    }

    @Test
    fun recordingAsksForTheMicrophoneAndARefusalIsTold() {
        val activity = signedIn()
        val controls = openVoice(newResource(activity)).find(ResourceVoiceCaptureControls::class.java)
        controls.record.performClick()
        // The click asks for RECORD_AUDIO alone, and a denial shows the settings hint.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.tr("请在系统设置中允许麦克风权限"), controls.status.text)

        // Once the permission is granted, the same button starts recording and a second click
        // stops it.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        controls.record.performClick()
        waitUntil { controls.status.text == activity.tr("正在录音") }
        controls.record.performClick()
        // Robolectric's recorder writes no audio.
        waitUntil { controls.status.text == activity.tr("录音太短，请重新录制") }
    }

    private fun newResource(activity: MainActivity): Dialog {
        activity.selectTab(1)
        // Waits for the skeleton loader to go away before looking for '新建'.
        waitUntil { activity.views(ResourceSkeletonLoadingView::class.java).isEmpty() }
        activity.views(TextView::class.java) { it.text.toString() == activity.tr("新建") }.single().performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun openVoice(resourceEditor: Dialog): Dialog {
        resourceEditor.find(View::class.java) { it.tag == "voice" }.performClick()
        idle()
        // The voice dialog must be a ResourceVoiceEditor and must be showing.
        return ShadowDialog.getLatestDialog().also { assertTrue(it is ResourceVoiceEditor && it.isShowing) }
    }

    /** Imports an audio file of that many frames through the editor's picker. */
    private fun import(activity: MainActivity, editor: Dialog, name: String, frames: Int) {
        val uri = Uri.parse("content://test/$name")
        // frames copies of FRAME back to back, so both shadows count exactly that many frames from
        // the length.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(frames * FRAME.size) { FRAME[it % FRAME.size] }))
        editor.find(ResourceVoiceCaptureControls::class.java).upload.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("audio/*", pick.intent.type)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Step rows begin with the numbered label and a newline, followed by the length or '未录音'.
     */
    private fun step(activity: MainActivity, editor: Dialog, index: Int) =
        editor.find(TextView::class.java) { it.text.startsWith(activity.tr("第 %1 段").replace("%1", "${index + 1}") + "\n") }

    /** The account's only resource, as the stand-in keeps it. */
    private fun library(activity: MainActivity): JSONObject = post(activity, "resource.list", JSONObject()).getJSONArray("resources").getJSONObject(0)


    /**
     * Replaces MediaExtractor for the test files: one mono 44 100 Hz AAC track lasting frames ×
     * 100 000 µs, read as one FRAME per 100 ms sample.
     */
    @Implements(MediaExtractor::class)
    class FrameExtractor {
        private var frames = 0
        private var at = 0

        // frames is the file length divided by FRAME's size; for example, 600 bytes give 60
        // frames.
        @Implementation fun setDataSource(path: String) { frames = (File(path).length() / FRAME.size).toInt() }
        @Implementation fun getTrackCount() = 1
        @Implementation fun getTrackFormat(index: Int): MediaFormat =
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1).apply { setLong(MediaFormat.KEY_DURATION, frames * 100_000L) }
        @Implementation fun selectTrack(index: Int) = Unit
        // Rounds down to a frame index; for example, 6 500 000 µs goes to frame 65.
        @Implementation fun seekTo(timeUs: Long, mode: Int) { at = (timeUs / 100_000).toInt() }
        // Each read refills the buffer with one FRAME and returns its size; past the last frame it
        // returns -1, marking the end of the stream.
        @Implementation fun readSampleData(buffer: ByteBuffer, offset: Int) = if (at < frames) FRAME.size.also { buffer.clear(); buffer.put(FRAME) } else -1
        @Implementation fun getSampleTime() = if (at < frames) at * 100_000L else -1L
        @Implementation fun getSampleFlags() = MediaExtractor.SAMPLE_FLAG_SYNC
        // Returns false once the index reaches the frame count.
        @Implementation fun advance() = ++at < frames
    }

    /**
     * Reports duration in milliseconds as frames × 100; for example, 90 frames give "9000", and
     * every other key gives null.
     */
    @Implements(MediaMetadataRetriever::class)
    class FrameRetriever {
        private var path = ""

        @Implementation fun setDataSource(path: String) { this.path = path }
        @Implementation fun extractMetadata(key: Int): String? =
            if (key == MediaMetadataRetriever.METADATA_KEY_DURATION) "${File(path).length() / FRAME.size * 100}" else null
    }

    companion object {
        /**
         * Ten bytes per frame, which both shadows divide file lengths by.
         */
        val FRAME = "aac frame\n".toByteArray()
    }
}
