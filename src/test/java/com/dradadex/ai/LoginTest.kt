/*
 * Exercises the sign-in screen against the test backend. It covers requesting a code, logging in
 * with the code the backend recorded, rejecting a wrong code, validating fields before any request
 * is sent, and discarding a session older than its retention. Helpers find fields by hint and
 * buttons by localized text. The error is read as the one visible TextView drawn in Theme.red.
 * requestCode must run before logIn so the backend holds a code for the account.
 */
package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : BackendTest() {
    /**
     * single() throws if no field, or more than one, has this hint.
     */
    private fun MainActivity.field(hint: Int) = views(EditText::class.java) { it.hint == localized(this, hint) }.single()
    private fun MainActivity.button(text: Int) = views(TextView::class.java) { it.text == localized(this, text) }.first()
    /**
     * Yields null when no red text is visible, and also when more than one is.
     */
    private fun MainActivity.error() = views(TextView::class.java) { it.currentTextColor == Theme.red && it.visibility == View.VISIBLE }.singleOrNull()?.text?.toString()

    private fun MainActivity.requestCode(phone: String) {
        field(R.string.auth_phone_hint).setText(phone)
        button(R.string.auth_get_code).performClick()
        // The phone field takes the number without a country prefix, while the backend keys its
        // codes by the +86 form.
        waitUntil { backend.accounts.code("+86$phone") != null }
    }

    private fun MainActivity.logIn(code: String) {
        field(R.string.auth_code_hint).setText(code)
        // The agreement is ticked by clicking the indicator's parent row.
        views(AgreementIndicatorView::class.java).single().let { (it.parent as View).performClick() }
        button(R.string.auth_login_now).performClick()
    }

    @Test
    fun signingInWithThePrintedCodeReachesTheTabs() {
        val activity = launch()
        activity.requestCode("13800138000")
        activity.logIn(backend.accounts.code("+8613800138000")!!)

        waitUntil { activity.tabs.size == 4 }
        assertEquals("+8613800138000", activity.session.account)
    }

    @Test
    fun aWrongCodeShowsItsMessage() {
        val activity = launch()
        activity.requestCode("13800138000")
        // Picks a six-digit code that is sure to differ from the one issued.
        val wrong = if (backend.accounts.code("+8613800138000") == "000000") "111111" else "000000"
        activity.logIn(wrong)

        waitUntil { activity.error() != null }
        assertEquals(AppI18n.userVisibleMessage(activity, "验证码不正确"), activity.error())
        // A failed login builds no tabs.
        assertTrue(activity.tabs.isEmpty())
    }

    @Test
    fun malformedFieldsAreRefusedBeforeAnythingIsSent() {
        val activity = launch()
        // An empty phone field is refused on the spot.
        activity.button(R.string.auth_get_code).performClick()
        assertEquals(localized(activity, R.string.invalid_phone), activity.error())

        activity.field(R.string.auth_phone_hint).setText("12345")
        activity.button(R.string.auth_get_code).performClick()
        assertEquals(localized(activity, R.string.invalid_phone), activity.error())

        activity.button(R.string.auth_email).performClick()
        activity.field(R.string.auth_email_hint).setText("not-an-email")
        activity.button(R.string.auth_get_code).performClick()
        assertEquals(localized(activity, R.string.invalid_email), activity.error())

        // With a valid email, the code field is checked next: five digits is too short.
        activity.field(R.string.auth_email_hint).setText("a@b.co")
        activity.field(R.string.auth_code_hint).setText("12345")
        activity.button(R.string.auth_login_now).performClick()
        assertEquals(localized(activity, R.string.invalid_code), activity.error())

        activity.field(R.string.auth_code_hint).setText("123456")
        activity.button(R.string.auth_login_now).performClick()
        // With valid fields, the last check left is the unticked agreement.
        assertEquals(AppI18n.t(activity, "请先阅读并同意用户协议和隐私政策"), activity.error())
        // The sum is zero only if neither endpoint was ever called.
        assertEquals(0, backend.calls("auth.sendCode") + backend.calls("auth.login"))
    }

    @Test
    fun aSessionUnusedLongerThanItsRetentionStartsAtTheLoginScreen() {
        // Stores a session with a one-day retention whose last use was two days ago (2 ×
        // 86,400,000 ms), so it is past its limit at launch.
        SessionStore(context).signIn("a@b.co", "key", "refresh", LoginRetention.DAY, System.currentTimeMillis() - 2 * 86_400_000L)
        val activity = launch()

        assertTrue(activity.tabs.isEmpty())
        // The access key is emptied, not just hidden behind the login screen.
        assertEquals("", activity.session.accessKey)
    }
}
