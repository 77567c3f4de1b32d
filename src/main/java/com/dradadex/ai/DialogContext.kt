package com.dradadex.ai

import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper

/**
 * Wraps context in themeResId when it is non-zero, else in the theme that defaultAttr names in
 * context's theme; with neither, context is returned as it is.
 */
internal fun dialogContext(context: Context, themeResId: Int, defaultAttr: Int): Context {
    if (themeResId != 0) return ContextThemeWrapper(context, themeResId)
    val value = TypedValue()
    return if (context.theme.resolveAttribute(defaultAttr, value, true) && value.resourceId != 0) {
        ContextThemeWrapper(context, value.resourceId)
    } else {
        context
    }
}
