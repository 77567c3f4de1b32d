/*
 * Holds six fixed references (activity, history, items, spinner, input and dialog), none of them a
 * Ref cell, and on each invoke hands them to MainActivity.onScriptHistoryAction.
 */
package com.dradadex.ai

import android.widget.EditText

/** Forwards its captured script history state to [MainActivity.onScriptHistoryAction]. */
class ScriptHistoryLambda(
  val activity: MainActivity,
  val history: ScriptEditingHistory,
  val items: List<*>,
  val spinner: DradaDexSpinner,
  val input: EditText,
  val dialog: DradaDexDialog
) : Function0<Any?> {
  override fun invoke(): Any? = MainActivity.onScriptHistoryAction(
    activity,
    history,
    items,
    spinner,
    input,
    dialog
  )
}
