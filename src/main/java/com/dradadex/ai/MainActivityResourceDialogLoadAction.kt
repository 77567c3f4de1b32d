package com.dradadex.ai

import kotlin.jvm.internal.Ref

/**
 * callback is passed on untouched, and resourceDialogLoad decides whether and when it runs.
 */
class MainActivityResourceDialogLoadAction(val firstRef: Ref.ObjectRef<*>, val resource: MainActivity.LibraryResource, val secondRef: Ref.ObjectRef<*>, val thirdRef: Ref.ObjectRef<*>, val firstFlag: Ref.BooleanRef, val secondFlag: Ref.BooleanRef, val fourthRef: Ref.ObjectRef<*>, val activity: MainActivity, val dialog: DradaDexDialog, val fifthRef: Ref.ObjectRef<*>, val sixthRef: Ref.ObjectRef<*>, val seventhRef: Ref.ObjectRef<*>, val eighthRef: Ref.ObjectRef<*>, val thirdFlag: Ref.BooleanRef, val ninthRef: Ref.ObjectRef<*>, val callback: Function0<*>): Function0<Any?> {
   override fun invoke(): Any? {
      // Returns whatever resourceDialogLoad returns, typed Any? to fit Function0.
      return MainActivity.resourceDialogLoad(firstRef, resource, secondRef, thirdRef, firstFlag, secondFlag, fourthRef, activity, dialog, fifthRef, sixthRef, seventhRef, eighthRef, thirdFlag, ninthRef, callback)
   }
}
