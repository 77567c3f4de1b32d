/*
 * Tests the Movies tab's project list and create form against the test backend. It covers projects
 * made with bundled, AI-generated and uploaded covers, refusal of incomplete forms, reopening a
 * draft, and status filters with search. A card is found through its title TextView, whose
 * grandparent is the card's FrameLayout, with the cover ImageView as its first child. stored()
 * reads the one project the backend holds for the account, so each test that calls it must leave
 * exactly one.
 */
package com.dradadex.ai

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoviesTest : BackendTest() {
    private val account = "+8613800138000"


    /**
     * Unlike single(), first() tolerates the same translated label appearing more than once and
     * takes the earliest in view order.
     */
    private fun View.text(source: String) = all(TextView::class.java) { it.text.toString() == AppI18n.t(source) }.first()

    private fun MainActivity.openForm(): View {
        // Create is only tapped once no MoviePosterLoadingView remains on screen.
        waitUntil { views(MoviePosterLoadingView::class.java).isEmpty() }
        views(TextView::class.java) { it.text == localized(this, R.string.create_movie_project) }.single().performClick()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * Null when no title matches, or when several do, which lets waitUntil poll for a card before
     * it exists.
     */
    private fun MainActivity.card(name: String) = views(TextView::class.java) { it.text == name }.singleOrNull()?.let { it.parent.parent as FrameLayout }
    private fun FrameLayout.cover() = getChildAt(0) as ImageView
    private fun stored() = backend.projects.of(account).single()

    @Test
    fun aProjectMadeThroughTheFormAppearsInTheList() {
        val activity = signedIn(account)
        val form = activity.openForm()
        form.field("影片名称").setText("雨夜追踪")
        form.text("AI 漫剧").performClick()
        (form.text("赛博动画").parent as View).performClick()
        form.text(activity.getString(R.string.create_confirm)).performClick()

        waitUntil { activity.card("雨夜追踪") != null }
        val card = activity.card("雨夜追踪")!!
        // A bundled cover is identified by its asset file name in the ImageView's tag.
        assertEquals("style_03_cyberpunk.png", card.cover().tag)
        assertNotNull(card.all(TextView::class.java) { it.text == "${AppI18n.t("院线电影")} · ${AppI18n.t("赛博动画")}" }.singleOrNull())
        // Confirming (not saving a draft) stores the chosen anime style, its category, the bundled
        // cover source and the in_progress status.
        assertEquals(listOf("赛博动画", "AI 漫剧", "bundled", "in_progress"), listOf("style", "styleCategory", "coverSource", "status").map(stored()::getString))
    }

    @Test
    fun aCoverJobsResultBecomesTheCardsCover() {
        val activity = signedIn(account)
        val form = activity.openForm()
        form.field("影片名称").setText("黎明之城")
        form.text(activity.getString(R.string.ai_cover)).performClick()
        form.field("描述封面画面").setText("金色黎明下的城市")
        form.text("生成封面").performClick()
        // While the cover job is being submitted, a progress label is visible.
        assertTrue(form.text("正在提交任务").isShown)

        // The result appears as an ImageView tagged with an http URL and holding a loaded
        // drawable. After that, the generate button is enabled again.
        waitUntil { form.all(ImageView::class.java) { "${it.tag}".startsWith("http") && it.drawable != null }.isNotEmpty() }
        assertTrue(form.text("生成封面").isEnabled)
        form.text(activity.getString(R.string.create_confirm)).performClick()

        waitUntil { activity.card("黎明之城")?.cover()?.drawable != null }
        val cover = activity.card("黎明之城")!!.cover()
        assertEquals(listOf("ai", "金色黎明下的城市"), listOf("coverSource", "coverPrompt").map(stored()::getString))
        // The card's cover tag is the stored relative coverUrl turned absolute by
        // backendAbsoluteUrl, and the backend file behind that URL is a PNG.
        assertEquals(activity.backendAbsoluteUrl(stored().getString("coverUrl")), cover.tag)
        assertEquals("image/png", backend.files.get(stored().getString("coverUrl"))!!.mimeType)
    }

    @Test
    fun anEmptyNameIsRefusedWithItsMessage() {
        val activity = signedIn(account)
        val form = activity.openForm()
        form.text(activity.getString(R.string.create_confirm)).performClick()
        // An empty name is refused inside the form.
        assertTrue(form.text("请输入影片名称").isShown)

        form.field("影片名称").setText("无封面")
        form.text(activity.getString(R.string.ai_cover)).performClick()
        // Choosing AI cover without generating one blocks even a draft save. Across both refusals,
        // project.create is never called.
        form.text(activity.getString(R.string.save_draft)).performClick()
        assertTrue(form.text("请先生成 AI 封面").isShown)
        assertEquals(0, backend.calls("project.create"))
    }

    @Test
    fun anUploadedImageIsTheDraftsCoverAndTheDraftReopensInTheForm() {
        // Encodes a real 30×40 PNG so the uploaded bytes can be compared exactly with what the
        // backend stored.
        val image = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val uri = Uri.parse("content://photos/cover.png")
        val activity = signedIn(account)
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(image))
        val form = activity.openForm()
        form.field("影片名称").setText("草图")
        form.text("上传封面").performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Upload opens an ACTION_GET_CONTENT picker. The result handed back carries the URI
        // registered above.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        form.text(activity.getString(R.string.save_draft)).performClick()

        waitUntil { activity.card("草图")?.cover()?.drawable != null }
        assertEquals(listOf("uploaded", "draft"), listOf("coverSource", "status").map(stored()::getString))
        // The backend holds the same bytes the picker supplied.
        assertArrayEquals(image, backend.files.get(stored().getString("coverUrl"))!!.bytes)

        // Tapping a draft card reopens it in the form. Confirming there updates the same project,
        // so stored() still finds one, now with the new name and in_progress status.
        activity.card("草图")!!.performClick()
        val draft = ShadowDialog.getLatestDialog().window!!.decorView
        draft.field("影片名称").setText("成片")
        draft.text(activity.getString(R.string.create_confirm)).performClick()
        waitUntil { activity.card("成片") != null }
        assertEquals(listOf("成片", "in_progress"), listOf("name", "status").map(stored()::getString))
    }

    @Test
    fun searchAndFiltersNarrowTheList() {
        val style = MovieTaxonomy.dramaStyles.first()
        // Three projects, one per status, seeded before sign-in.
        listOf("晨光" to ProjectStatus.IN_PROGRESS, "暮色" to ProjectStatus.COMPLETED, "夜航" to ProjectStatus.DRAFT).forEach { (name, status) ->
            backend.projects.of(account).add(MovieProject(name = name, type = "网剧", style = style, coverSource = CoverSource.BUNDLED, status = status).toJson())
        }
        val activity = signedIn(account)
        waitUntil { activity.card("晨光") != null }
        fun shown() = listOf("晨光", "暮色", "夜航").filter { activity.card(it) != null }
        fun tap(id: Int) = activity.views(TextView::class.java) { it.text == localized(activity, id) }.single().performClick()

        tap(R.string.filter_completed)
        assertEquals(listOf("暮色"), shown())
        tap(R.string.filter_in_progress)
        // The in-progress filter lists the draft as well as the in-progress project.
        assertEquals(listOf("晨光", "夜航"), shown())
        tap(R.string.filter_all)
        // The search works on top of the All filter: "夜" matches only "夜航".
        activity.views(EditText::class.java).single().setText("夜")
        assertEquals(listOf("夜航"), shown())
    }
}
