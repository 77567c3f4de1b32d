/*
 * Dialog base class that installs DradaDexDialogPresentation once, then applies it on every show.
 */
package com.dradadex.ai

import android.app.Dialog
import android.content.Context

open class DradaDexDialog(context: Context, themeResId: Int = 0) :
    Dialog(
        dialogContext(context, themeResId, android.R.attr.dialogTheme),
        R.style.DradaDexDialogSurface
    ) {
    private var presentationInstalled = false

    override fun show() {
        // The install step runs only on the first show.
        if (!presentationInstalled) {
            DradaDexDialogPresentation.install(this)
            presentationInstalled = true
        }
        super.show()
        // Runs after super.show, on every show call.
        DradaDexDialogPresentation.apply(this)
    }
}
