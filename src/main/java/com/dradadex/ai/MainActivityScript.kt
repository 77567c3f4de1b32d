package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText

/** The "Script editor and the script AI tools" job; its bodies come with that issue. */
private const val JOB = "Script editor and the script AI tools"

internal fun MainActivity.Companion.onScriptHistoryAction(
    activity: MainActivity,
    history: ScriptEditingHistory,
    items: List<*>,
    spinner: DradaDexSpinner,
    input: EditText,
    dialog: DradaDexDialog,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.scriptResourceToolDialog(
    dialog: Dialog,
    activity: MainActivity,
    tab: MainActivity.ScriptResourceToolTab,
    text: String,
    editText: EditText,
    callback: kotlin.jvm.functions.Function0<*>,
): Unit = throw NotImplementedError(JOB)
