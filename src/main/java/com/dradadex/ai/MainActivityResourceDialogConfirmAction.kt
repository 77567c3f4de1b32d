/*
 * Defers MainActivity.resourceDialogConfirm until invoke. The call receives the prompt field, the
 * preview frame and the dialog's shared state cells.
 */
package com.dradadex.ai

import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

class MainActivityResourceDialogConfirmAction(val saving: Ref.BooleanRef, val closed: Ref.BooleanRef, val promptText: ResourcePromptEditText, val activity: MainActivity, val save: Ref.ObjectRef<*>, val task: Ref.ObjectRef<*>, val resource: MainActivity.LibraryResource, val stored: Ref.ObjectRef<*>, val outgoing: Ref.ObjectRef<*>, val imageUrl: Ref.ObjectRef<*>, val draft: Ref.ObjectRef<*>, val apply: Ref.ObjectRef<*>, val deleting: Ref.BooleanRef, val confirm: Ref.ObjectRef<*>, val referencesChanged: Ref.BooleanRef, val frame: FrameLayout, val loaded: Ref.BooleanRef): () -> Any?  {
    /**
     * Returns whatever resourceDialogConfirm returns. saving, closed, deleting, referencesChanged
     * and loaded are BooleanRef cells, so the call reads their current values and its writes reach
     * the other holders.
     */
    override fun invoke(): Any? {
      return MainActivity.resourceDialogConfirm(saving, closed, promptText, activity, save, task, resource, stored, outgoing, imageUrl, draft, apply, deleting, confirm, referencesChanged, frame, loaded)
   }
}
