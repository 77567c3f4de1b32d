package com.dradadex.ai

import android.view.View
import kotlin.jvm.internal.Ref

class MainActivityResourceDialogClickListener(val firstFlag: Ref.BooleanRef, val activity: MainActivity, val resource: MainActivity.LibraryResource, val firstRef: Ref.ObjectRef<*>, val secondRef: Ref.ObjectRef<*>, val dialog: DradaDexDialog, val thirdRef: Ref.ObjectRef<*>, val fourthRef: Ref.ObjectRef<*>, val fifthRef: Ref.ObjectRef<*>, val sixthRef: Ref.ObjectRef<*>, val seventhRef: Ref.ObjectRef<*>, val secondFlag: Ref.BooleanRef, val eighthRef: Ref.ObjectRef<*>, val thirdFlag: Ref.BooleanRef): android.view.View.OnClickListener  {
   /**
    * The clicked view goes last, after all captured state, matching resourceDialogClick's
    * parameter order.
    */
   override fun onClick(view: View) {
      MainActivity.resourceDialogClick(firstFlag, activity, resource, firstRef, secondRef, dialog, thirdRef, fourthRef, fifthRef, sixthRef, seventhRef, secondFlag, eighthRef, thirdFlag, view)
      // onClick returns Unit, so the listener has no result to report.
      return
   }
}
