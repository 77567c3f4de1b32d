/*
 * Routes clicks in the resource dialog to MainActivity.resourceDialogClick, passing the clicked
 * view after the captured dialog state.
 */
package com.dradadex.ai

import android.view.View
import kotlin.jvm.internal.Ref

class MainActivityResourceDialogClickListener(val closed: Ref.BooleanRef, val activity: MainActivity, val resource: MainActivity.LibraryResource, val confirm: Ref.ObjectRef<*>, val cancel: Ref.ObjectRef<*>, val dialog: DradaDexDialog, val generate: Ref.ObjectRef<*>, val attach: Ref.ObjectRef<*>, val imageUrl: Ref.ObjectRef<*>, val draft: Ref.ObjectRef<*>, val finished: Ref.ObjectRef<*>, val saving: Ref.BooleanRef, val task: Ref.ObjectRef<*>, val deleting: Ref.BooleanRef): android.view.View.OnClickListener  {
   /**
    * The closed, saving and deleting flags are BooleanRef cells shared with the creator, so
    * whatever one click sets there is what the next click reads.
    */
   override fun onClick(view: View) {
      MainActivity.resourceDialogClick(closed, activity, resource, confirm, cancel, dialog, generate, attach, imageUrl, draft, finished, saving, task, deleting, view)
      return
   }
}
