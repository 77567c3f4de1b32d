/*
 * Tests generating set images for a project's scenes. openScenes seeds one project with a single
 * episode whose script holds three scenes, opens the project's 场景 sheet and waits for the last
 * scene to be listed. pick opens the chooser, checks the named scenes and starts generation. The
 * tests check that the chosen scenes get images and library entries of type scene, and that an
 * empty choice is refused with a toast. They also check that regenerating a set updates it in
 * place, and that adding the sets to the project imports them only once.
 */
package com.dradadex.ai

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.dradadex.backend.BackendStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SceneGenerationTest : BackendTest() {
    private val account = "+8613800138000"
    /**
     * The one project used both for seeding and for the episode lookup key.
     */
    private val project = MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)


    /**
     * Finds every TextView under this view whose text is exactly this.
     */
    private fun View.texts(shown: String) = all(TextView::class.java) { it.text.toString() == shown }
    private fun View.has(shown: String) = texts(shown).isNotEmpty()
    /**
     * Uses first rather than single, so a label that appears more than once still gets tapped.
     */
    private fun View.tap(shown: String) = generateSequence(texts(shown).first() as View) { it.parent as View }.first { it.hasOnClickListeners() }.performClick()
    private fun latest(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /** A scene's row: its set's image. */
    private fun View.image(scene: String) = (texts(scene).single().parent.parent as ViewGroup).getChildAt(0) as ImageView

    /** The project's scenes and sets, opened from its page, the project having one episode of three scenes. */
    private fun openScenes(): View {
        backend.projects.of(account).add(project.toJson())
        // Holds three scene headings: "场景 S1", an interior-night heading and "场景 S3"; the sheet
        // lists each scene by its heading line.
        val script = "开场\n\n场景 S1\n雨夜的码头。\n\n内景 仓库 - 夜\n林夏：谁在那里？\n\n场景 S3\n清晨的集市。"
        backend.episodes.of(BackendStandIn.ActionCall(JSONObject().put("movieId", project.id), account))
            .add(JSONObject().put("id", "e1").put("number", "1").put("title", "开场").put("scriptText", script))
        val activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        latest().tap(AppI18n.t("场景"))
        return latest().also { sets -> waitUntil { sets.has("场景 S3") } }
    }

    private fun View.pick(vararg scenes: String) {
        tap(AppI18n.t("选择场景生成"))
        val picker = latest()
        // Checks each named scene's CheckBox; with no names, nothing is checked before generating.
        scenes.forEach { scene -> picker.all(CheckBox::class.java) { it.text == scene }.single().isChecked = true }
        picker.tap(AppI18n.t("生成布景"))
    }

    @Test
    fun choosingTwoScenesAndGeneratingGivesBothTheirImages() {
        val sets = openScenes()
        // The summary starts at three scenes with none having a set.
        assertTrue(sets.has(AppI18n.t("%1 个场景，%2 个已有布景，点一个可生成").replace("%1", "3").replace("%2", "0")))
        sets.pick("场景 S1", "场景 S3")
        waitUntil { sets.has(AppI18n.t("已生成 %1 个布景").replace("%1", "2")) }
        waitUntil { sets.image("场景 S1").drawable != null && sets.image("场景 S3").drawable != null }
        // The scene that was not chosen has no image.
        assertNull(sets.image("内景 仓库 - 夜").drawable)
        val made = backend.library.of(account).values.filter { it.optString("type") == "scene" }
        assertEquals(setOf("场景 S1", "场景 S3"), made.map { it.optString("name") }.toSet())
        // Each set has its own image url, from one aiGenerate call per chosen scene.
        assertEquals(2, made.map { it.optString("imageUrl") }.distinct().size)
        assertEquals(2, backend.calls("resource.aiGenerate"))
    }

    @Test
    fun anEmptyChoiceIsRefused() {
        val sets = openScenes()
        sets.pick()
        // The refusal shows a toast and leaves the chooser open.
        assertEquals(AppI18n.t("请至少选择一个场景"), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing && latest().has(AppI18n.t("选择场景")))
        assertEquals(0, backend.calls("resource.aiGenerate"))
    }

    @Test
    fun aScenesRowRegeneratesItsEnrichedSetAndTheSetsJoinTheProject() {
        val sets = openScenes()
        // The sheet has exactly one CheckBox, which is checked before the row is tapped.
        sets.all(CheckBox::class.java) { true }.single().isChecked = true
        sets.tap("内景 仓库 - 夜")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { sets.has(AppI18n.t("已生成 %1 个布景").replace("%1", "1")) }
        val set = backend.library.of(account).values.single()
        // The interior-night heading adds a tail to the set's description about indoors, night and
        // the warehouse's furnishings, light and texture.
        assertTrue(set.optString("description").endsWith("室内，夜晚，仓库的陈设、光线与质感"))

        // Tapping the row again asks to regenerate, and confirming updates the existing entry, so
        // the library still holds one set.
        sets.tap("内景 仓库 - 夜")
        assertTrue(latest().has(AppI18n.t("重新生成「%1」的布景？").replace("%1", "内景 仓库 - 夜")))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { backend.calls("resource.update") == 1 && !sets.has(AppI18n.t("正在生成 %1 个布景…").replace("%1", "1")) }
        assertEquals(1, backend.library.of(account).size)

        // Each tap lists the project's resources, but only the first imports; after that, the
        // sheet reports that all sets are already in the project.
        repeat(2) { time ->
            sets.tap(AppI18n.t("加入项目参照物"))
            waitUntil { backend.calls("project.resource.list") == time + 1 && !sets.has(AppI18n.t("正在加入项目参照物…")) }
        }
        assertTrue(sets.has(AppI18n.t("布景都已在项目参照物里")))
        assertEquals(1, backend.calls("project.resource.import"))
    }
}
