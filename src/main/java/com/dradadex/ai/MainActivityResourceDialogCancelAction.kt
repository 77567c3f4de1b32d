/*
 * Defers MainActivity.resourceDialogCancel, with the resource dialog's state, until invoke. The
 * BooleanRef and ObjectRef arguments are shared cells, so the call sees their elements at the
 * moment it runs, and anything it sets there stays visible to whoever created this action.
 */
package com.dradadex.ai

import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

class MainActivityResourceDialogCancelAction(val closed: Ref.BooleanRef, val task: Ref.ObjectRef<*>, val activity: MainActivity, val resource: MainActivity.LibraryResource, val initial: Map<*, *>, val imageUrl: Ref.ObjectRef<*>, val draft: Ref.ObjectRef<*>, val close: Ref.ObjectRef<*>, val frame: FrameLayout, val stored: Ref.ObjectRef<*>, val outgoing: Ref.ObjectRef<*>, val saved: Ref.ObjectRef<*>, val apply: Ref.ObjectRef<*>, val attach: Ref.ObjectRef<*>, val saving: Ref.BooleanRef, val type: Ref.ObjectRef<*>, val referencesChanged: Ref.BooleanRef): Function0<Any?> {
   override fun invoke(): Any? {
      return MainActivity.resourceDialogCancel(closed, task, activity, resource, initial, imageUrl, draft, close, frame, stored, outgoing, saved, apply, attach, saving, type, referencesChanged)
   }
}
