/*
 * Drives the AI role form end to end against the backend: after signing in and opening tab 1, it
 * waits for the skeleton loaders to go away, then opens the editor and from it the form. It checks
 * that an empty name is refused with a toast, fills the five fields and expects the editor to hold
 * the generated values.
 */
package com.dradadex.ai

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AiRoleCreationTest : BackendTest() {
    @Test
    fun aRoleCreatedByAiFromItsFormFillsTheEditor() {
        val activity = signedIn().also { it.selectTab(1) }
        waitUntil { activity.views(ResourceSkeletonLoadingView::class.java).isEmpty() }
        // single() fails the test if there is no "Add" view or more than one.
        activity.views(TextView::class.java) { it.text == "Add" }.single().performClick()
        val editor = latest()
        (editor.all(TextView::class.java).single { it.text == "Create role with AI" }.parent as View).performClick()
        val form = latest()
        // The click goes to the label's parent, the view that carries the listener.
        val create = form.all(TextView::class.java).single { it.text == "AI generate" }.parent as View
        create.performClick()
        assertEquals("Please enter the role name", ShadowToast.getTextOfLatestToast())
        val fields = form.all(EditText::class.java)
        // The values are matched to the form's EditTexts by layout order.
        listOf("沈青", "二十岁", "白衣长发", "青色斗篷", "沉静").forEachIndexed { i, value -> fields[i].setText(value) }
        create.performClick()
        waitUntil { !form.isShowing }
        assertTrue(editor.isShowing)
        val texts = editor.all(EditText::class.java).map { it.text.toString() }
        // The second field joins values two to five with "，"; the third puts the name in front of
        // that.
        assertEquals(listOf("沈青", "二十岁，白衣长发，青色斗篷，沉静", "沈青，二十岁，白衣长发，青色斗篷，沉静"), texts.take(3))
    }

    /**
     * Idles the looper first so that a dialog shown from a posted callback already exists.
     */
    private fun latest(): Dialog = shadowOf(Looper.getMainLooper()).idle().let { ShadowDialog.getLatestDialog() }

    private fun <T : View> Dialog.all(type: Class<T>): List<T> {
        // Depth-first with each parent before its children, so the list comes out in layout order.
        fun walk(view: View): List<T> = listOfNotNull(view.takeIf(type::isInstance)?.let(type::cast)) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return walk(window!!.decorView)
    }
}
