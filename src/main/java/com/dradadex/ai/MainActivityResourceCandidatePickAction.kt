/*
 * Runs resourceCandidatePick for one import-sheet row. The label is its status line, flag guards
 * against a second tap, container is its list, and emptyMessageOverride is the text shown while
 * importing.
 */
package com.dradadex.ai

import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityResourceCandidatePickAction(val candidate: MainActivity.ResourceCandidate, val candidates: Ref.ObjectRef<*>, val activity: MainActivity, val project: MovieProject, val emptyLabel: TextView, val flag: Ref.BooleanRef, val container: LinearLayout, val query: Ref.ObjectRef<*>, val emptyMessageOverride: String, val callback: Function0<*>, val importingId: Ref.ObjectRef<*>, val dialog: DradaDexDialog): Function0<Any?>  {
   override fun invoke(): Any? {
      // resourceCandidatePick returns Unit, so invoke always gives Unit.
      return MainActivity.resourceCandidatePick(candidate, candidates, activity, project, emptyLabel, flag, container, query, emptyMessageOverride, callback, importingId, dialog)
   }
}
