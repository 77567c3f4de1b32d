package com.dradadex.ai

import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

/**
 * Ref cells are held by reference, so writes made by the confirm handler reach every closure
 * sharing them.
 */
class MainActivityResourceDialogConfirmAction(val firstFlag: Ref.BooleanRef, val secondFlag: Ref.BooleanRef, val promptText: ResourcePromptEditText, val activity: MainActivity, val firstRef: Ref.ObjectRef<*>, val secondRef: Ref.ObjectRef<*>, val resource: MainActivity.LibraryResource, val thirdRef: Ref.ObjectRef<*>, val fourthRef: Ref.ObjectRef<*>, val fifthRef: Ref.ObjectRef<*>, val sixthRef: Ref.ObjectRef<*>, val seventhRef: Ref.ObjectRef<*>, val thirdFlag: Ref.BooleanRef, val eighthRef: Ref.ObjectRef<*>, val fourthFlag: Ref.BooleanRef, val frame: FrameLayout, val fifthFlag: Ref.BooleanRef): () -> Any?  {
    override fun invoke(): Any? {
      // Many arguments share one Ref type, so a swapped position would still compile.
      return MainActivity.resourceDialogConfirm(firstFlag, secondFlag, promptText, activity, firstRef, secondRef, resource, thirdRef, fourthRef, fifthRef, sixthRef, seventhRef, thirdFlag, eighthRef, fourthFlag, frame, fifthFlag)
   }
}
