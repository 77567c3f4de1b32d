/*
 * Builds AlertDialogs on a context from dialogContext, styled with DradaDexDialogSurface.
 */
package com.dradadex.ai

import android.app.AlertDialog
import android.content.Context

class DradaDexAlertDialogBuilder(context: Context) :
    AlertDialog.Builder(
        dialogContext(context, 0, android.R.attr.alertDialogTheme),
        R.style.DradaDexDialogSurface
    ) {
    /**
     * Every dialog built here gets DradaDexDialogPresentation installed.
     */
    override fun create(): AlertDialog = super.create().also(DradaDexDialogPresentation::install)

    /**
     * Goes through the overridden create, so shown dialogs also get the presentation installed.
     */
    override fun show(): AlertDialog = create().also { it.show() }
}
