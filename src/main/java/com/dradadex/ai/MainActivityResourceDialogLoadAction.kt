/*
 * Holds the resource dialog's state for a later call to MainActivity.resourceDialogLoad, and hands
 * it callback unchanged.
 */
package com.dradadex.ai

import kotlin.jvm.internal.Ref

class MainActivityResourceDialogLoadAction(val stored: Ref.ObjectRef<*>, val resource: MainActivity.LibraryResource, val imageUrl: Ref.ObjectRef<*>, val draft: Ref.ObjectRef<*>, val loaded: Ref.BooleanRef, val closed: Ref.BooleanRef, val type: Ref.ObjectRef<*>, val activity: MainActivity, val dialog: DradaDexDialog, val task: Ref.ObjectRef<*>, val saved: Ref.ObjectRef<*>, val close: Ref.ObjectRef<*>, val cancel: Ref.ObjectRef<*>, val saving: Ref.BooleanRef, val outgoing: Ref.ObjectRef<*>, val callback: Function0<*>): Function0<Any?> {
   /**
    * The ObjectRef cells are passed rather than their elements, so the load sees whatever
    * imageUrl, draft or stored hold when invoke runs.
    */
   override fun invoke(): Any? {
      return MainActivity.resourceDialogLoad(stored, resource, imageUrl, draft, loaded, closed, type, activity, dialog, task, saved, close, cancel, saving, outgoing, callback)
   }
}
