package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * mode and the three texts are fixed per closure, while flag and the ObjectRef cells are shared
 * and may change between creation and invoke.
 */
class MainActivityStartImportAction(val statusView: TextView, val activity: MainActivity, val firstText: String, val flag: Ref.BooleanRef, val project: MovieProject, val firstRef: Ref.ObjectRef<*>, val frame: FrameLayout, val secondLabel: TextView, val secondRef: Ref.ObjectRef<*>, val thirdLabel: TextView, val container: LinearLayout, val mode: MainActivity.NovelConvertMode, val secondText: String, val thirdText: String, val fourthText: String): Function0<Any?>  {
   override fun invoke(): Any? {
      return MainActivity.startImport(statusView, activity, firstText, flag, project, firstRef, frame, secondLabel, secondRef, thirdLabel, container, mode, secondText, thirdText, fourthText)
   }
}
