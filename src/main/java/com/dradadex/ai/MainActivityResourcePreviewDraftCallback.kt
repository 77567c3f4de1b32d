package com.dradadex.ai

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Implements a one-argument function whose draft may be null, and a null draft is passed through
 * rather than filtered here.
 */
class MainActivityResourcePreviewDraftCallback(val firstRef: Ref.ObjectRef<*>, val secondRef: Ref.ObjectRef<*>, val firstField: EditText, val items: List<*>, val spinner: DradaDexSpinner, val statusView: TextView, val resource: MainActivity.LibraryResource, val activity: MainActivity, val thirdRef: Ref.ObjectRef<*>, val frame: FrameLayout, val secondField: EditText, val fourthRef: Ref.ObjectRef<*>, val thirdField: EditText, val text: String): Function1<MainActivity.ResourcePreviewDraft?, Any?>  {
   override fun invoke(draft: MainActivity.ResourcePreviewDraft?): Any? {
      // draft is the last argument, after all captured state.
      return MainActivity.resourcePreviewDraftApply(firstRef, secondRef, firstField, items, spinner, statusView, resource, activity, thirdRef, frame, secondField, fourthRef, thirdField, text, draft)
   }
}
