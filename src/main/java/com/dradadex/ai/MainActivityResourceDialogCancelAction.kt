package com.dradadex.ai

import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

/**
 * initial is stored as given and passed unchanged to the cancel handler.
 */
class MainActivityResourceDialogCancelAction(val firstFlag: Ref.BooleanRef, val firstRef: Ref.ObjectRef<*>, val activity: MainActivity, val resource: MainActivity.LibraryResource, val initial: Map<*, *>, val secondRef: Ref.ObjectRef<*>, val thirdRef: Ref.ObjectRef<*>, val fourthRef: Ref.ObjectRef<*>, val frame: FrameLayout, val fifthRef: Ref.ObjectRef<*>, val sixthRef: Ref.ObjectRef<*>, val seventhRef: Ref.ObjectRef<*>, val eighthRef: Ref.ObjectRef<*>, val ninthRef: Ref.ObjectRef<*>, val secondFlag: Ref.BooleanRef, val tenthRef: Ref.ObjectRef<*>, val thirdFlag: Ref.BooleanRef): Function0<Any?> {
   override fun invoke(): Any? {
      // Order must match resourceDialogCancel, because the compiler cannot tell the ten ObjectRef
      // slots apart.
      return MainActivity.resourceDialogCancel(firstFlag, firstRef, activity, resource, initial, secondRef, thirdRef, fourthRef, frame, fifthRef, sixthRef, seventhRef, eighthRef, ninthRef, secondFlag, tenthRef, thirdFlag)
   }
}
