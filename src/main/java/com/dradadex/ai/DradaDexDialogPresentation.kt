package com.dradadex.ai

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Window
import android.view.WindowManager

internal object DradaDexDialogPresentation {
    /**
     * Runs once before the first show. The title bar can only be dropped while no content is set.
     * The window is transparent so the content's own rounded surface shows; an AlertDialog's
     * content has none, so it gets a rounded surface instead.
     */
    fun install(dialog: Dialog) {
        val window = dialog.window ?: return
        if (window.peekDecorView() == null) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(
            if (dialog !is AlertDialog) ColorDrawable(Color.TRANSPARENT)
            else GradientDrawable().apply {
                setColor(Theme.surface)
                cornerRadius = 14 * dialog.context.resources.displayMetrics.density
            }
        )
        @Suppress("DEPRECATION")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Runs after every show: the screen width less 20dp a side, at most 560dp, content height,
     * and a dimmed backdrop.
     */
    fun apply(dialog: Dialog) {
        val window = dialog.window ?: return
        val metrics = dialog.context.resources.displayMetrics
        val width = metrics.widthPixels - (40 * metrics.density).toInt()
        window.setLayout(minOf(width, (560 * metrics.density).toInt()), WindowManager.LayoutParams.WRAP_CONTENT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.56f)
    }
}
