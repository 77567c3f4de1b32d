/*
 * Contains two Robolectric checks. The first goes from the resources tab's new-resource editor
 * into its voice dialog, then opens two selector dialogs from labelled rows, picking a listed
 * value in one and a typed value in the other. The second calls
 * MainActivity.filterSegmentReferences directly on views it builds itself, passing a set it owns,
 * then reads back that set and the count label.
 */
package com.dradadex.ai

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The speech selector's rows, its typed-value row and its scroll to the chosen row; a shot's reference checkboxes. */
@RunWith(RobolectricTestRunner::class)
class SelectorRowsTest : BackendTest() {
    @Test
    fun theSelectorPicksARowOrTheTypedTextAndReopensScrolledToTheChoice() {
        val activity = signedIn()
        activity.selectTab(1)
        waitUntil { activity.views(ResourceSkeletonLoadingView::class.java).isEmpty() }
        activity.views(TextView::class.java) { it.text.toString() == activity.tr("新建") }.single().performClick()
        idle()
        ShadowDialog.getLatestDialog().find(View::class.java) { it.tag == "voice" }.performClick()
        idle()
        val editor = ShadowDialog.getLatestDialog()
        // Clicks the parent of the label's TextView, which carries the listener, and returns
        // whichever dialog opened last, so the selector is found by being newest.
        fun open(title: String): Dialog {
            editor.find(TextView::class.java) { it.text.toString() == activity.tr(title) }.let { (it.parent as View).performClick() }
            idle()
            return ShadowDialog.getLatestDialog()
        }
        val languages = open("配音语言")
        languages.find(TextView::class.java) { it.text.toString() == activity.tr("印尼语") }.performClick()
        assertTrue(!languages.isShowing && editor.shows(activity.tr("印尼语")))
        val again = open("配音语言")
        assertTrue(again.find(TextView::class.java) { it.text.toString() == activity.tr("印尼语") }.isSelected)
        // A scrollY above 0 shows that the reopened list has moved toward the chosen row instead
        // of starting at its top.
        assertTrue(again.find(ScrollView::class.java).scrollY > 0)
        again.dismiss()
        val dialects = open("方言 / 口音")
        dialects.find(EditText::class.java).setText("闽南腔")
        // Matches the row offering the typed text, excluding the EditText that also contains it.
        dialects.find(TextView::class.java) { it.text.toString().contains("闽南腔") && it !is EditText }.performClick()
        assertTrue(!dialects.isShowing)
        // Either the typed text or its activity.tr form counts as shown on the editor.
        assertEquals(true, editor.shows("闽南腔") || editor.shows(activity.tr("闽南腔")))
    }

    @Test
    fun tickingAShotsReferencesKeepsTheChosenAndCountsThem() {
        val activity = signedIn()
        // The label carries the tag 'references.count' and shares a parent with checks. It is
        // never passed to filterSegmentReferences, yet after the clicks it must show the count.
        val count = TextView(activity).apply { tag = "references.count" }
        val checks = LinearLayout(activity)
        LinearLayout(activity).apply { addView(count); addView(checks) }
        val chosen = mutableSetOf<String>()
        val resources = listOf("r1" to "林夏", "r2" to "陈默").map { (id, name) -> MainActivity.LibraryResource(id = id, name = name) }
        MainActivity.filterSegmentReferences(checks, resources, EditText(activity), activity, chosen)
        val boxes = (0 until checks.childCount).map { checks.getChildAt(it) as CheckBox }
        // Ticks both boxes, then the next line unticks the first, leaving only r2 in chosen; so
        // the set must follow each click in both directions.
        boxes.forEach(View::performClick)
        boxes[0].performClick()
        assertEquals(setOf("r2"), chosen)
        assertEquals(activity.tr("参照物") + " · " + activity.tr("已选 %1 个").replace("%1", "1"), count.text.toString())
    }

    /**
     * A value counts as shown only when find returns without throwing.
     */
    private fun Dialog.shows(value: String) = runCatching { find(TextView::class.java) { it.text.toString().contains(value) } }.isSuccess
}
