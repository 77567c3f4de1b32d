/*
 * Checks that a signed-in start shows four tabs titled in English, reading each title from the
 * tab's second child. It also checks that Movies is selected at start, and that clicking the
 * Profile tab moves the selection off Movies.
 */
package com.dradadex.ai

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {
    @Test
    fun startsOnTheMoviesTabWithTheFourTabs() {
        val activity = signedIn()

        assertEquals(
            listOf("Movies", "References", "Recharge", "Profile"),
            activity.tabs.map { (it.getChildAt(1) as TextView).text.toString() },
        )
        assertTrue(activity.tabs[0].isSelected)
        activity.tabs[3].performClick()
        assertTrue(activity.tabs[3].isSelected && !activity.tabs[0].isSelected)
    }
}
