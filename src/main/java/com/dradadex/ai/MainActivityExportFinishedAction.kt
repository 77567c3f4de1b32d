/*
 * Holds seven values fixed at construction so that onExportFinished runs with them later through
 * Runnable.run, which returns nothing.
 */
package com.dradadex.ai

class MainActivityExportFinishedAction(
    val fileName: String,
    val activity: MainActivity,
    val flag: Boolean,
    val doneMessage: String,
    val failedMessage: String,
    val count: Int,
    val errorMessage: String
) : Runnable {
        override fun run() = MainActivity.onExportFinished(fileName, activity, flag, doneMessage, failedMessage, count, errorMessage)
    }
