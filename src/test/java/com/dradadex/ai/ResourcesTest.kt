package com.dradadex.ai

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dradadex.backend.BackendStandIn
import java.io.ByteArrayInputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ResourcesTest : BackendTest() {
    @Test
    fun aResourceMadeInTheEditorAppearsInItsTypesList() {
        val activity = resourcesTab()
        // The empty library's hint shows only once loading has finished.
        waitUntil { activity.text(activity.tr("还没有参照物，点“新建”添加角色、场景或道具")) != null }
        val editor = openNew(activity)
        val spinner = editor.find(DradaDexSpinner::class.java)
        // Selects the spinner entry whose label is the translated 场景; first throws if none
        // matches.
        spinner.setSelection((0 until spinner.count).first { spinner.adapter.getItem(it) == activity.tr("场景") })
        editor.field(activity, "名称").setText("雨夜长街")
        editor.field(activity, "描述").setText("霓虹与积水")
        editor.button("save").performClick()
        waitUntil { !editor.isShowing && activity.text("雨夜长街") != null }
        val texts = activity.views(TextView::class.java).map { it.text.toString() }
        // A type header reads like "场景 · 1", and the new row's text comes right after it in view
        // order.
        assertEquals(texts.indexOf("${activity.tr("场景")} · 1") + 1, texts.indexOf("雨夜长街"))
        // The stored type is the key "scene", not the translated label.
        assertEquals("scene", library(activity).getJSONObject(0).getString("type"))
    }

    @Test
    fun anAiImageJobsResultBecomesItsImage() {
        val activity = resourcesTab()
        val editor = openNew(activity)
        editor.field(activity, "名称").setText("白衣剑客")
        editor.find(ResourcePromptEditText::class.java).setText("白衣长剑，月下独立")
        editor.button("ai").performClick()
        // The generated image stays a draft until the editor is saved.
        waitUntil { editor.text(activity.tr("新图片已生成，保存后生效；左右滑动预览可对比原图")) }
        val preview = editor.find(ImageView::class.java) { it.contentDescription == activity.tr("参照物图片") }
        // The preview's tag holds the identity of the shown image, here the draft.
        val draft = preview.tag as String
        // Each swipe goes down at x=300 and up at x=20 100 ms later. The first swipe shows the
        // original image, whose tag is empty for a new resource, and the second brings the draft
        // back.
        swipe(preview.parent.parent as View)
        assertTrue(editor.text(activity.tr("已显示原图，左右滑动预览可换回新图片")))
        assertEquals("", preview.tag)
        swipe(preview.parent.parent as View)
        assertEquals(draft, preview.tag)
        editor.button("save").performClick()

        waitUntil { !editor.isShowing && activity.text("白衣剑客") != null }
        val saved = library(activity).getJSONObject(0)
        // Saving kept the draft, so the stored imageUrl maps back to the same identity.
        assertEquals(draft, resourceImageIdentity(saved.getString("imageUrl")))
        val row = activity.views(View::class.java) { it.tag == saved.getString("id") }.single()
        val image = (row as ViewGroup).getChildAt(0) as ImageView
        // The row's image is tagged with a cache key built from the url and updatedAt, and its
        // drawable loads afterwards.
        assertEquals(resourceImageCacheKey(saved.getString("imageUrl"), saved.getString("updatedAt")), image.tag)
        waitUntil { image.drawable != null }
    }

    @Test
    fun cancellingTheEditorKeepsTheResourceAsItWas() {
        val activity = signedIn()
        // Seeded straight through resource.create, so it starts with no image.
        seed(activity, JSONObject().put("type", "prop").put("name", "青铜古镜").put("prompt", "斑驳铜锈"))
        activity.selectTab(1)
        waitUntil { activity.text("青铜古镜") != null }
        activity.row("青铜古镜").performClick()
        val editor = shownEditor()
        editor.field(activity, "名称").setText("破碎的古镜")
        editor.button("ai").performClick()
        waitUntil { editor.text(activity.tr("新图片已生成，保存后生效；左右滑动预览可对比原图")) }
        editor.button("cancel").performClick()
        // Cancelling with a pending draft opens a confirmation alert, and its positive button
        // discards the changes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertFalse(editor.isShowing)
        val kept = library(activity).getJSONObject(0)
        assertEquals("青铜古镜", kept.getString("name"))
        // Neither the renamed name nor the generated image was stored, and no update call was
        // made.
        assertEquals("", kept.optString("imageUrl"))
        assertEquals(0, backend.calls("resource.update"))
        assertNotNull(activity.text("青铜古镜"))
    }

    @Test
    fun theEditorRefusesABlankNameAndAnImageWithoutAPrompt() {
        val activity = resourcesTab()
        val editor = openNew(activity)
        editor.button("save").performClick()
        // Saving with a blank name is refused at once, before any backend call.
        assertTrue(editor.text(activity.tr("请填写名称")))
        editor.button("ai").performClick()
        idle()
        assertTrue(editor.text(activity.tr("请先填写提示词")))
        // Neither refusal reached the backend.
        assertEquals(0, backend.calls("resource.create") + backend.calls("resource.aiGenerate"))
    }

    @Test
    fun anAttachedFileIsUploadedListedOnTheResourceAndShownAgain() {
        val activity = resourcesTab()
        val editor = openNew(activity)
        editor.field(activity, "名称").setText("少年")
        val prompt = editor.find(ResourcePromptEditText::class.java)
        prompt.setText("参考 ")
        // Moves the caret to the end so the reference is inserted after "参考 ".
        prompt.setSelection(prompt.length())
        val picked = Uri.parse("content://test/face.png")
        // Robolectric returns these three bytes when the picked uri is opened.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        editor.button("image").performClick()
        // The image button starts a GET_CONTENT picker, and its result is fed back with the
        // registered uri.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The single reference becomes ready once its upload completes.
        waitUntil { prompt.references.singleOrNull()?.state == "ready" }
        editor.button("save").performClick()

        waitUntil { !editor.isShowing && activity.text("少年") != null }
        val references = library(activity).getJSONObject(0).getJSONArray("references")
        assertEquals(1, references.length())
        // The saved references array holds that reference under the same label the prompt shows.
        assertEquals(prompt.references.single().label, references.getJSONObject(0).getString("label"))
        activity.row("少年").performClick()
        val reopened = shownEditor().find(ResourcePromptEditText::class.java)
        assertEquals("ready", reopened.references.single().state)
        // After reopening, plainPrompt renders the reference as its label followed by a space.
        assertEquals("参考 ${references.getJSONObject(0).getString("label")} ", reopened.plainPrompt())
    }

    @Test
    fun aFailedImageJobOpensThePromptFailureSheet() {
        // Replaces resource.aiGenerate so that its job always throws with this message.
        backend.action("resource.aiGenerate") { call ->
            JSONObject().put("jobId", backend.jobs.submit(call.account, "resource.aiGenerate") { throw BackendStandIn.ActionError("本次生成超过安全上限，请拆分任务") })
        }
        val activity = resourcesTab()
        val editor = openNew(activity)
        editor.find(ResourcePromptEditText::class.java).setText("千军万马")
        editor.button("ai").performClick()

        // The failure opens another dialog on top of the editor.
        waitUntil { ShadowDialog.getLatestDialog() !== editor }
        val sheet = ShadowDialog.getLatestDialog()
        assertNotNull(sheet.find(PromptFailureSheet::class.java))
        assertTrue(sheet.text(activity.tr("本次生成超过安全上限，请拆分任务")))
        // The sheet shows both the error and the prompt that failed.
        assertTrue(sheet.text("千军万马"))
    }

    @Test
    fun theSearchNarrowsTheListAndADeletedResourceLeavesIt() {
        val activity = signedIn()
        // The role is tagged 长老, so searching for that tag finds it even though its name does not
        // contain it.
        seed(activity, JSONObject().put("type", "role").put("name", "掌门").put("tags", JSONArray().put("长老")))
        seed(activity, JSONObject().put("type", "scene").put("name", "山门"))
        activity.selectTab(1)
        waitUntil { activity.text("山门") != null }
        val search = activity.views(EditText::class.java) { it.hint == activity.tr("搜索参照物") }.single()
        search.setText("长老")
        assertNotNull(activity.text("掌门"))
        assertEquals(null, activity.text("山门"))
        search.setText("")

        activity.row("山门").performClick()
        // Deleting asks for confirmation, and the positive button confirms.
        shownEditor().button("delete").performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.text("山门") == null && activity.text("掌门") != null }
        // Only the other resource is left in the library.
        assertEquals(1, library(activity).length())
    }

    /**
     * Sends only a down and an up event, with no moves between them.
     */
    private fun swipe(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 40f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20f, 50f, 0))
    }

    /**
     * Tab index 1 is the resources list.
     */
    private fun resourcesTab(): MainActivity = signedIn().also { it.selectTab(1) }

    private fun openNew(activity: MainActivity): Dialog {
        // Waits for the loading skeleton to disappear, since the 新建 label is looked up only once.
        waitUntil { activity.views(ResourceSkeletonLoadingView::class.java).isEmpty() }
        activity.views(TextView::class.java) { it.text == activity.tr("新建") }.single().performClick()
        return shownEditor()
    }

    private fun shownEditor(): Dialog {
        idle()
        // idle runs pending main-looper work first, so the dialog that was just opened is the one
        // returned and checked.
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    /**
     * Returns the first TextView whose text is exactly this value, or null.
     */
    private fun MainActivity.text(value: String) = views(TextView::class.java) { it.text.toString() == value }.firstOrNull()

    /** The library row that shows the resource's name. */
    private fun MainActivity.row(name: String) = text(name)!!.parent.parent as View

    /**
     * Translates the hint before matching, so callers pass the source text.
     */
    private fun Dialog.field(activity: MainActivity, hint: String) = find(EditText::class.java) { it.hint == activity.tr(hint) }

    /**
     * Buttons are identified by string tags such as save, ai, image, cancel and delete.
     */
    private fun Dialog.button(tag: String) = find(View::class.java) { it.tag == tag }

    /**
     * Posts straight to the backend and bypasses the UI.
     */
    private fun seed(activity: MainActivity, resource: JSONObject) = post(activity, "resource.create", resource)

    /**
     * Returns the resources array from resource.list.
     */
    private fun library(activity: MainActivity): JSONArray = post(activity, "resource.list", JSONObject()).getJSONArray("resources")

}
