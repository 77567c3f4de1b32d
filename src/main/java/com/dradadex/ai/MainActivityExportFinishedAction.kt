package com.dradadex.ai

class MainActivityExportFinishedAction(
    val text0: String,
    val activity: MainActivity,
    val flag: Boolean,
    val text1: String,
    val text2: String,
    val count: Int,
    val text3: String
) : Runnable {
        /**
         * run returns nothing, and every argument is a value fixed at construction.
         */
        override fun run() = MainActivity.onExportFinished(text0, activity, flag, text1, text2, count, text3)
    }
