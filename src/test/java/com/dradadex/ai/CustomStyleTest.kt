/*
 * Drives the Movies tab's create form under Robolectric to check custom visual styles. A saved
 * custom style is highlighted in the form and stored with the project. Blank names, and names that
 * clash with a built-in style, are refused with a toast. Each test signs in, opens the create
 * form, and then opens the style form stacked above it as a second dialog. Views are reached by
 * their translated text, so every label passed in must be a key AppI18n.t translates to what is on
 * screen.
 */
package com.dradadex.ai

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomStyleTest : BackendTest() {
    private val account = "+8613800138000"

    /**
     * Finds the single TextView whose text equals the translated label, then walks up its parents
     * to the first view with a click listener and clicks it. This way a label inside a clickable
     * row or card still triggers that row. It throws if the label is absent or appears twice, or
     * if no ancestor is clickable.
     */
    private fun View.tap(shown: String) = generateSequence(all(TextView::class.java) { it.text.toString() == AppI18n.t(shown) }.single() as View?) { it.parent as? View }
        .first { it.hasOnClickListeners() }.performClick()
    private fun latest() = ShadowDialog.getLatestDialog().window!!.decorView

    /** The Movies tab's create form, with the custom style form opened from it. */
    private fun MainActivity.openStyleForm(): Pair<View, View> {
        waitUntil { views(MoviePosterLoadingView::class.java).isEmpty() }
        views(TextView::class.java) { it.text == localized(this, R.string.create_movie_project) }.single().performClick()
        // The create form is the latest dialog until the custom-style entry is tapped, which opens
        // a new dialog. So latest() is read again afterwards, and the pair is (create form, style
        // form).
        val form = latest().apply { tap("自定义风格") }
        return form to latest()
    }

    @Test
    fun aCustomStyleIsChosenInTheCreateFormAndKeptWithTheProject() {
        val activity = signedIn(account)
        val (form, styleForm) = activity.openStyleForm()
        form.field("影片名称").setText("雾港")
        styleForm.field("风格名称").setText("雾港胶片")
        styleForm.field("风格关键词").setText("冷调 颗粒")
        styleForm.field("画面描述").setText("海雾中的港口，胶片颗粒")
        styleForm.tap("保存")
        // A valid save closes the style form, which was the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(Theme.gold, form.all(TextView::class.java) { it.text == "雾港胶片" }.single().currentTextColor)

        form.tap(activity.getString(R.string.create_confirm))
        waitUntil { activity.views(TextView::class.java) { it.text == "${AppI18n.t("院线电影")} · 雾港胶片" }.isNotEmpty() }
        val stored = backend.projects.of(account).single()
        // The custom name is stored as the style, the drama category as styleCategory, and the
        // picture description as stylePrompt.
        assertEquals(listOf("雾港胶片", "AI 真人剧", "海雾中的港口，胶片颗粒"), listOf("style", "styleCategory", "stylePrompt").map(stored::getString))
    }

    @Test
    fun aBlankOrBuiltInStyleNameIsRefused() {
        val (form, styleForm) = signedIn(account).openStyleForm()
        styleForm.field("画面描述").setText("雨夜霓虹")
        // Three refused names, each leaving the form open: an empty name, a built-in drama style
        // title in upper case (so the clash check ignores case), and a built-in anime style title.
        listOf("" to "请填写风格名称", AppI18n.t(MovieTaxonomy.dramaStyles[2].title).uppercase() to "已有同名风格", MovieTaxonomy.animeStyles.first().title to "已有同名风格").forEach { (name, message) ->
            styleForm.field("风格名称").setText(name)
            styleForm.tap("保存")
            assertEquals(AppI18n.t(message), ShadowToast.getTextOfLatestToast())
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The "+" add card sits two levels below the card row. The row holds one card per built-in
        // drama style plus the add card, so no refused name added a card.
        val cards = form.all(TextView::class.java) { it.text == "+" }.single().parent.parent as ViewGroup
        assertEquals(MovieTaxonomy.dramaStyles.size + 1, cards.childCount)
    }
}
