/*
 * Covers the Profile and Recharge tabs. It tests language switching and right-to-left layout,
 * completeness of every bundled translation table, the light and dark themes, text contrast in the
 * About dialog, the stay-signed-in setting, the notification permission, paged orders and payment.
 * Views are found by walking the whole tree under the activity's decor view or the latest
 * dialog's, matching exact text, and tap climbs to the nearest clickable ancestor. Some tests
 * launch a fresh activity to show that a choice was saved.
 */
package com.dradadex.ai

import android.Manifest
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest : BackendTest() {
    private val account = "+8613800138000"

    /**
     * Depth-first, parent before children and children in index order. This makes firstOrNull in
     * text() return the earliest match in that order.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    private fun dialogViews() = all(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Returns null instead of throwing, so presence is checked with != null.
     */
    private fun List<View>.text(text: String) = filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    /** Clicks the view showing the text, or the row holding it. */
    private fun List<View>.tap(text: String) =
        generateSequence(text(text) as View?) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    private fun MainActivity.screen() = all(window.decorView)

    private fun MainActivity.tabTitles() = tabs.map { (it.getChildAt(1) as TextView).text.toString() }

    /**
     * The content root's first child must have a ColorDrawable background, or the cast fails.
     */
    private fun MainActivity.background() = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).background as ColorDrawable).color

    @Test
    fun choosingEnglishShowsTheTabsInEnglishAndSurvivesARestart() {
        // The language is saved before launch so the activity starts with Chinese tab titles.
        AppI18n.save(context, AppI18n.supportedLanguages.first { it.id == "zh-Hans" })
        val activity = signedIn()
        assertEquals(listOf("影片", "参照物", "充值", "我的"), activity.tabTitles())

        activity.tabs[3].performClick()
        activity.screen().tap("切换语言")
        val search = dialogViews().filterIsInstance<EditText>().single()
        // A query matching nothing shows the no-match message. "eng" then hides languages whose
        // names don't match, such as Français.
        search.setText("zzz")
        assertTrue(dialogViews().text("没有匹配的语言") != null)
        search.setText("eng")
        assertEquals(null, dialogViews().text("Français"))
        dialogViews().tap("English")

        assertEquals(listOf("Movies", "References", "Recharge", "Profile"), activity.tabTitles())
        assertTrue(activity.tabs[3].isSelected && activity.screen().text("Change language") != null)
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast())
        // A newly launched activity also starts in English, so the choice was saved.
        assertEquals(listOf("Movies", "References", "Recharge", "Profile"), launch().tabTitles())
    }

    @Test
    fun hebrewLaysTheProfileAndItsDialogsOutRightToLeftUntilEnglishIsChosen() {
        AppI18n.save(context, AppI18n.supportedLanguages.first { it.id == "he" })
        val activity = signedIn()
        activity.tabs[3].performClick()
        // Idles first so layout direction is resolved, then reads it from the row that holds the
        // title.
        fun row(title: String) = idle().let { (activity.screen().text(title)!!.parent as View).layoutDirection }
        val hebrew = row("החלפת שפה")
        activity.screen().tap("אודות DradaDex")
        val about = idle().let { ShadowDialog.getLatestDialog().window!!.decorView.layoutDirection }
        activity.screen().tap("החלפת שפה")
        dialogViews().tap("English")
        // The Hebrew row and the About dialog are laid out right to left. After switching to
        // English, the same row is left to right.
        assertEquals(listOf(View.LAYOUT_DIRECTION_RTL, View.LAYOUT_DIRECTION_RTL, View.LAYOUT_DIRECTION_LTR), listOf(hebrew, about, row("Change language")))
    }

    @Test
    fun everyLanguageTranslatesWhatEnglishDoesKeepingThePlaceholders() {
        // Each language's table is the "ui" object in its bundled asset file.
        fun table(id: String) = JSONObject(context.assets.open("localization/app-locale-$id.json").reader().readText()).getJSONObject("ui")
        // Sorts the %n placeholders so a translation may reorder them but not drop or add any; for
        // example "%2 of %1" gives [%1, %2].
        fun placeholders(text: String) = Regex("%\\d").findAll(text).map { it.value }.sorted().toList()
        val english = table("en-US")
        // Chinese and English are skipped; every other language must have every key of the English
        // table.
        for (language in AppI18n.supportedLanguages.map { it.id } - setOf("zh-Hans", "en-US")) {
            val translated = table(language)
            for (source in english.keys()) {
                assertTrue("$language lacks $source", translated.has(source))
                assertEquals("$language: $source", placeholders(source), placeholders(translated.getString(source)))
            }
        }
    }

    @Test
    fun theThemeSwitchChangesTheScreensColours() {
        val activity = signedIn()
        activity.tabs[3].performClick()
        // Light background at first. After the switch it is the dark value, the Profile tab stays
        // selected, and a new launch keeps dark.
        assertEquals(0xFFF6F4EF.toInt(), activity.background())

        activity.screen().tap("Dark mode")
        assertEquals(0xFF080809.toInt(), activity.background())
        assertTrue(activity.tabs[3].isSelected)
        assertEquals(0xFF080809.toInt(), launch().background())
    }

    @Test
    fun aboutsTextAndButtonReadOnItsSurfaceInBothThemes() {
        val activity = signedIn()
        activity.tabs[3].performClick()
        for (mode in listOf("Light mode", "Dark mode")) {
            activity.screen().tap(mode)
            // Waits for the About entry to come back after the theme switch before tapping it.
            waitUntil { activity.screen().text("About DradaDex") != null }
            activity.screen().tap("About DradaDex")
            val about = ShadowDialog.getLatestDialog() as AlertDialog
            for (color in listOf(about.findViewById<TextView>(android.R.id.message)!!.currentTextColor, about.getButton(AlertDialog.BUTTON_POSITIVE).currentTextColor)) {
                // Blends the text colour over Theme.surface by its alpha, per channel. For
                // example, red 200 at alpha 128 over a surface red of 40 gives (200×128 + 40×127)
                // / 255 = 120.
                fun mix(part: (Int) -> Int) = (part(color) * Color.alpha(color) + part(Theme.surface) * (255 - Color.alpha(color))) / 255
                val shown = Color.rgb(mix { Color.red(it) }, mix { Color.green(it) }, mix { Color.blue(it) })
                val (light, dark) = listOf(Color.luminance(shown), Color.luminance(Theme.surface)).sortedDescending()
                // The lighter and darker relative luminances give the WCAG contrast ratio, which
                // must be at least 4.5.
                assertTrue("$mode: contrast ${(light + 0.05) / (dark + 0.05)}", (light + 0.05) / (dark + 0.05) >= 4.5)
            }
            about.dismiss()
        }
    }

    @Test
    fun theProfileKeepsTheStaySignedInChoiceAsksForNotificationsAndShowsItsContent() {
        val activity = signedIn()
        activity.tabs[3].performClick()
        // Spinner positions follow LoginRetention's ordinal order, and the choice only reaches the
        // session after Save preferences.
        activity.screen().filterIsInstance<Spinner>().single().setSelection(LoginRetention.DAY.ordinal)
        activity.screen().tap("Save preferences")
        assertEquals(LoginRetention.DAY, activity.session.retention)

        activity.screen().tap("Turn on")
        // Turn on requests the permission with request code 9250. The test grants it and delivers
        // the result itself, with 0 (PERMISSION_GRANTED), so the row then reads On.
        assertEquals(9250, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(9250, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(0))
        assertTrue(activity.screen().text("On") != null && activity.screen().text("Turn on") == null)

        waitUntil { activity.screen().text("About DradaDex") != null }
        activity.screen().tap("About DradaDex")
        assertTrue(dialogViews().text("DradaDex is an AI film studio: from script and storyboard to the finished film, all in one place.") != null)
    }

    @Test
    fun theOrdersListPages() {
        // 25 orders while unpaid, then one VIP order with paid set: 26 in all, exactly one of them
        // paid.
        repeat(25) { backend.profiles.order(account, "credits_basic") }
        backend.profiles.paid = true
        backend.profiles.order(account, "vip_month")
        val activity = signedIn()
        activity.tabs[3].performClick()
        activity.screen().tap("My orders")
        val list = dialogViews().filterIsInstance<ListView>().single()

        waitUntil { list.adapter.count == 20 }
        // The dialog's first TextView is its title, which carries the total count.
        assertEquals("My orders · 26", dialogViews().filterIsInstance<TextView>().first().text.toString())
        dialogViews().tap("Load more")
        waitUntil { list.adapter.count == 26 }
        // After the second page, no further page remains and the end message shows.
        assertTrue(dialogViews().text("No more orders") != null)

        dialogViews().tap("Paid")
        waitUntil { list.adapter.count == 1 }
        // The row view's first child holds the product's display name.
        assertEquals("VIP monthly", (list.adapter.getView(0, null, list) as ViewGroup).let { (it.getChildAt(0) as TextView).text.toString() })
        // A search matching nothing under the All filter empties the list and shows the no-match
        // text.
        dialogViews().filterIsInstance<EditText>().single().setText("no-such-order")
        dialogViews().tap("All")
        waitUntil { dialogViews().text("No matching orders") != null }
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun aPaymentStaysUnpaid() {
        val activity = signedIn()
        activity.tabs[2].performClick()
        waitUntil { activity.screen().text("Pay now") != null }
        activity.screen().tap("Pay now")

        // Without paid set, the payment ends unpaid: the order awaits payment, there is no
        // membership, and 0 is shown.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Payment not completed; the order awaits payment" }
        assertTrue(activity.screen().text("Awaiting payment") != null && activity.screen().text("Not a member") != null)
        assertTrue(activity.screen().text("0") != null)

        // Only test code makes the billing stand-in answer paid: the app then shows what the backend credited.
        backend.profiles.paid = true
        // Several Pay now labels may be on screen by now; the last one in view order is clicked.
        activity.screen().filterIsInstance<TextView>().filter { it.text.toString() == "Pay now" }.last().performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Payment complete" }
        // Once the backend reports paid, the screen shows 300, VIP membership and the Paid status.
        assertTrue(activity.screen().text("300") != null && activity.screen().text("VIP member") != null)
        assertTrue(activity.screen().text("Paid") != null)
    }
}
