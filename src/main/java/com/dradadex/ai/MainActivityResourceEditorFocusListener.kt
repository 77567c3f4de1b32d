/*
 * Forwards focus changes of a resource editor view to MainActivity.resourceEditorFocusChange. The
 * view and whether it gained focus are appended after the captured prompt, frame and state cells.
 */
package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

class MainActivityResourceEditorFocusListener(val imageUrl: Ref.ObjectRef<*>, val frame: FrameLayout, val draft: Ref.ObjectRef<*>, val saved: Ref.ObjectRef<*>, val prompt: EditText, val startPosition: Ref.FloatRef, val activity: MainActivity): android.view.View.OnFocusChangeListener  {
   override fun onFocusChange(view: View, hasFocus: Boolean) {
      MainActivity.resourceEditorFocusChange(imageUrl, frame, draft, saved, prompt, startPosition, activity, view, hasFocus)
      return
   }
}
