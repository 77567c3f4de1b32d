package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * mode and the three texts are fixed per closure, while flag and the ObjectRef cells are shared
 * and may change between creation and invoke.
 */
class MainActivityStartImportAction(val statusView: TextView, val activity: MainActivity, val text: String, val flag: Ref.BooleanRef, val project: MovieProject, val form: Ref.ObjectRef<*>, val frame: FrameLayout, val secondLabel: TextView, val jobId: Ref.ObjectRef<*>, val thirdLabel: TextView, val container: LinearLayout, val mode: MainActivity.NovelConvertMode, val title: String, val format: String, val sourceName: String): Function0<Any?>  {
   override fun invoke(): Any? {
      return MainActivity.startImport(statusView, activity, text, flag, project, form, frame, secondLabel, jobId, thirdLabel, container, mode, title, format, sourceName)
   }
}
