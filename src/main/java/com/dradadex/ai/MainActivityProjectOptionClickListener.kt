package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * flag is a plain Boolean copied at construction, unlike the shared Ref flags.
 */
class MainActivityProjectOptionClickListener(val activity: MainActivity, val project: MovieProject, val nameField: EditText, val label: TextView, val flag: Boolean): android.view.View.OnClickListener  {
   override fun onClick(view: View) {
      MainActivity.projectOptionClick(activity, project, nameField, label, flag, view)
      return
   }
}
