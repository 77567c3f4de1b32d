/*
 * Forwards touch events of the resource editor to MainActivity.resourceEditorTouch, along with the
 * captured start-point cells, preview views and prompt.
 */
package com.dradadex.ai

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class MainActivityResourceEditorTouchListener(val startX: Ref.FloatRef, val startY: Ref.FloatRef, val previewContainer: LinearLayout, val previewFrame: FrameLayout, val draft: Ref.ObjectRef<*>, val apply: Ref.ObjectRef<*>, val imageUrl: Ref.ObjectRef<*>, val prompt: EditText, val activity: MainActivity): android.view.View.OnTouchListener  {
   /**
    * A true result tells Android the event is consumed. startX and startY are FloatRef cells, so
    * their values persist between events.
    */
   override fun onTouch(view: View, event: MotionEvent): Boolean {
      return MainActivity.resourceEditorTouch(startX, startY, previewContainer, previewFrame, draft, apply, imageUrl, prompt, activity, view, event)
   }
}
