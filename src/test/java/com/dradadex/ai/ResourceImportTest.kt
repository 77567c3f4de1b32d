package com.dradadex.ai

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ResourceImportTest : BackendTest() {
    private val account = "+8613800138000"

    /**
     * Collects, depth first, every TextView in this subtree, including this view, whose text
     * equals shown.
     */
    private fun View.texts(shown: String): List<TextView> =
        (if (this is TextView && text.toString() == shown) listOf(this) else emptyList()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts(shown) } else emptyList())

    private fun View.has(shown: String) = texts(shown).isNotEmpty()
    /**
     * single() throws when the label is missing or repeated, and the cast to View throws if the
     * climb passes the root without finding a click listener.
     */
    private fun View.tap(shown: String) = generateSequence(texts(shown).single() as View) { it.parent as View }.first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    /** The project's resources, opened from its page, with these resources in the account's library. */
    private fun projectResources(vararg names: String): View {
        // Entry N gets id rN and an updatedAt whose seconds equal N, so the entries have distinct,
        // rising timestamps.
        names.forEachIndexed { index, name ->
            backend.library.of(account)["r$index"] = JSONObject().put("id", "r$index").put("type", "role").put("name", name).put("updatedAt", "2025-01-01T00:00:0$index.000Z")
        }
        val project = MovieProject(name = "长夜", type = "网剧", style = MovieTaxonomy.dramaStyles.first(), coverSource = CoverSource.BUNDLED)
        backend.projects.of(account).add(project.toJson())
        val activity = signedIn(account)
        waitUntil { activity.views(TextView::class.java) { it.text == "长夜" }.isNotEmpty() }
        (activity.views(TextView::class.java) { it.text == "长夜" }.single().parent.parent as View).performClick()
        latest().tap(AppI18n.t("参照物"))
        // The resources sheet starts empty, showing its invitation to import.
        return latest().also { page -> waitUntil { page.has(AppI18n.t("还没有参照物，从参照物库导入")) } }
    }

    private fun View.openImport() = tap(AppI18n.t("从参照物库导入")).let { latest() }

    @Test
    fun anImportedResourceShowsInTheProjectAndAReplacedOneShowsTheNewOne() {
        val page = projectResources("白衣剑客", "黑衣刺客")
        val sheet = page.openImport()
        waitUntil { sheet.has("白衣剑客") }
        sheet.tap("白衣剑客")
        waitUntil { page.has("白衣剑客") }
        // The sheet confirms the import, and the page's summary counts one resource.
        assertTrue(sheet.has(AppI18n.t("已导入「%1」").replace("%1", "白衣剑客")))
        assertTrue(page.has(AppI18n.t("%1 个参照物，点一个可替换").replace("%1", "1")))

        // Tapping an imported resource opens a picker, and choosing another entry replaces it on
        // the page.
        page.tap("白衣剑客")
        val picker = latest()
        waitUntil { picker.has("黑衣刺客") }
        picker.tap("黑衣刺客")
        waitUntil { page.has("黑衣刺客") }
        assertFalse(page.has("白衣剑客"))
    }

    @Test
    fun aSearchMatchingNothingShowsTheEmptyTextAndTheLibraryIsPaged() {
        // With nine entries, page one lists eight and page two holds the ninth, 角色0, which has the
        // earliest updatedAt.
        val sheet = projectResources(*Array(9) { "角色$it" }).openImport()
        waitUntil { sheet.has("1 / 2") }
        assertEquals(8, (0 until 9).count { sheet.has("角色$it") })
        sheet.tap(AppI18n.t("下一页"))
        assertTrue(sheet.has("2 / 2") && sheet.has("角色0"))
        (sheet.texts("").single { it is EditText } as EditText).setText("不存在的名字")
        assertTrue(sheet.has(AppI18n.t("没有匹配的参照物")))
    }
}
