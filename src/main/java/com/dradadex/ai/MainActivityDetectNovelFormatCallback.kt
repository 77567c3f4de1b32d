/*
 * Puts each AI progress message, translated for the user, in the loading dialog's status text;
 * finishing does nothing.
 */
package com.dradadex.ai

class MainActivityDetectNovelFormatCallback(
    private val loadingDialog: MainActivity.FormatCheckingDialog,
    private val activity: MainActivity
) : AiFeedbackSurface {
    override fun update(message: String) {
        loadingDialog.status.text = AppI18n.userVisibleMessage(activity, message)
    }

    override fun finish(error: String?) = Unit
}
