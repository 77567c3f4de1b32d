/*
 * Shows a bottom-anchored dialog offering three attachment kinds: image, video and file. Tapping
 * one closes the dialog and passes its action key ("image", "video" or "file") to the caller's
 * callback. The content is a vertical column with a title, then a row of equal-width options, each
 * an icon above a label.
 */
package com.dradadex.ai

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout

internal object SupportAttachmentPicker {
    fun show(context: Context, choose: (String) -> Unit) {
        val dialog = DradaDexDialog(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(20.dp(context), 20.dp(context), 20.dp(context), 24.dp(context))
            background = SupportUi.shape(context, Theme.background, 28)
        }
        root.addView(
            SupportUi.label(context, "添加附件", 17f).apply {
                gravity = Gravity.CENTER
            },
            LinearLayout.LayoutParams(MATCH_PARENT, 48.dp(context))
        )
        // Default horizontal row. Each option gets width 0 and weight 1, so the three options
        // split the row's width equally.
        val options = LinearLayout(context)
        listOf(
            Triple("image", "图片", android.R.drawable.ic_menu_gallery),
            Triple("video", "视频", android.R.drawable.ic_menu_slideshow),
            Triple("file", "文件", R.drawable.voice_ic_folder)
        ).forEach { (action, label, icon) ->
            options.addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    minimumHeight = 84.dp(context)
                    isClickable = true
                    isFocusable = true
                    // The accessibility text goes through dradaDexLocalized, while the visible
                    // label below is passed to SupportUi.label as it stands.
                    contentDescription = dradaDexLocalized(context, label)
                    addView(
                        ImageView(context).apply {
                            setImageResource(icon)
                            imageTintList = ColorStateList.valueOf(Theme.text2)
                        },
                        LinearLayout.LayoutParams(22.dp(context), 22.dp(context))
                    )
                    addView(
                        SupportUi.label(context, label, 14f, Theme.text2),
                        LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = 12.dp(context) }
                    )
                    setOnClickListener {
                        // The dialog is dismissed before the callback runs, so the caller acts
                        // with the sheet already closed.
                        dialog.dismiss()
                        choose(action)
                    }
                },
                LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            )
        }
        root.addView(options)
        dialog.setContentView(root)
        dialog.show()
        // The window is styled after show(). The transparent background lets the rounded shape of
        // root show through.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.BOTTOM)
            // Width is capped at 560dp. On a phone 1080px wide at density 3, 560dp is 1680px, so
            // the sheet is 1080px wide. On a wider screen it stays 560dp.
            setLayout(minOf(context.resources.displayMetrics.widthPixels, 560.dp(context)), WRAP_CONTENT)
            setDimAmount(0.48f)
        }
    }

    private fun Int.dp(context: Context) = SupportUi.dp(context, this)
}
