package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText
import android.widget.LinearLayout

class MainActivityPromptFailureSheetCallback(
    val activity: MainActivity,
    val text0: String,
    val text1: String,
    val text2: String,
    val text3: String,
    val count: Int,
    val text4: String,
    val text5: String,
    val text6: String,
    val text7: String,
    val text8: String,
    val edit: EditText,
    val text9: String,
    val function: (Any?) -> Any?
) : (Any?, Any?) -> Any? {
        /**
         * p1 must be a Dialog and p2 a LinearLayout; a swapped pair or null throws on the cast
         * before fillPromptFailureSheet is called.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? = MainActivity.fillPromptFailureSheet(activity, text0, text1, text2, text3, count, text4, text5, text6, text7, text8, edit, text9, function, p1 as Dialog, p2 as LinearLayout)
    }
