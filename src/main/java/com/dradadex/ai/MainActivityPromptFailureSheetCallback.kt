package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import android.widget.LinearLayout

class MainActivityPromptFailureSheetCallback(
    val activity: MainActivity,
    val title: String,
    val message: String,
    val prompt: String,
    val retryTitle: String,
    val count: Int,
    val editTitle: String,
    val copyTitle: String,
    val clipLabel: String,
    val copiedMessage: String,
    val cancelTitle: String,
    val edit: EditText,
    val promptCaption: String,
    val function: (Any?) -> Any?
) : (Any?, Any?) -> Any? {
        /**
         * p1 must be a Dialog and p2 a LinearLayout; a swapped pair or null throws on the cast
         * before fillPromptFailureSheet is called.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? = MainActivity.fillPromptFailureSheet(activity, title, message, prompt, retryTitle, count, editTitle, copyTitle, clipLabel, copiedMessage, cancelTitle, edit, promptCaption, function, p1 as Dialog, p2 as LinearLayout)
    }
