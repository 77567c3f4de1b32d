/*
 * Applies a resource preview draft to the resource editor by calling
 * MainActivity.resourcePreviewDraftApply. The call gets the captured name, description and prompt
 * fields, the type spinner and the status view.
 */
package com.dradadex.ai

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityResourcePreviewDraftCallback(val imageUrl: Ref.ObjectRef<*>, val draftCell: Ref.ObjectRef<*>, val name: EditText, val items: List<*>, val spinner: DradaDexSpinner, val statusView: TextView, val resource: MainActivity.LibraryResource, val activity: MainActivity, val saved: Ref.ObjectRef<*>, val frame: FrameLayout, val description: EditText, val type: Ref.ObjectRef<*>, val prompt: EditText, val text: String): Function1<MainActivity.ResourcePreviewDraft?, Any?>  {
   /**
    * The draft parameter is nullable and is passed through unchanged as the last argument.
    */
   override fun invoke(draft: MainActivity.ResourcePreviewDraft?): Any? {
      return MainActivity.resourcePreviewDraftApply(imageUrl, draftCell, name, items, spinner, statusView, resource, activity, saved, frame, description, type, prompt, text, draft)
   }
}
