/*
 * Tests the orders dialog reached from the Profile tab. Its list loads 20 orders at first and
 * fetches the next page when the last row is selected. The keyboard's search action narrows the
 * list to the order with the typed ID. Orders are created directly in the backend before sign-in.
 */
package com.dradadex.ai

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrdersListTest : BackendTest() {
    private val account = "+8613800138000"

    private fun View.tap(shown: String) = generateSequence(all(TextView::class.java) { it.text.toString() == AppI18n.t(shown) }.single() as View?) { it.parent as? View }
        .first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun openOrders(): ListView {
        val activity = signedIn(account)
        activity.tabs[3].performClick()
        activity.window.decorView.tap("我的订单")
        return latest().all(ListView::class.java).single()
    }

    @Test
    fun scrollingToTheOrdersListsEndLoadsItsNextPage() {
        // 26 orders give a first page of 20 and a second page of 6. Selecting position 19, the
        // last loaded row, must cause exactly one more profile.orders call.
        repeat(26) { backend.profiles.order(account, "credits_basic") }
        val list = openOrders()
        waitUntil { list.adapter.count == 20 }
        list.setSelection(19)
        waitUntil { list.adapter.count == 26 }
        assertEquals(2, backend.calls("profile.orders"))
    }

    @Test
    fun theKeyboardsSearchShowsTheOrderWithThatId() {
        val orders = List(3) { backend.profiles.order(account, "credits_basic").getString("id") }
        val list = openOrders()
        waitUntil { list.adapter.count == 3 }
        // The ID is padded with spaces, so the search must trim before matching. The IME search
        // action, not a button, runs it.
        latest().all(EditText::class.java).single().apply { setText(" ${orders[1]} ") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { list.adapter.count == 1 }
        // Adapter items are the order JSONObjects, so the single result's id is compared directly.
        assertEquals(orders[1], (list.adapter.getItem(0) as org.json.JSONObject).getString("id"))
    }
}
