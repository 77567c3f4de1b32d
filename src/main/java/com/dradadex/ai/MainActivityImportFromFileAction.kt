/*
 * Binds two EditText fields and three fixed values so that a later no-argument call runs
 * importFromFile with them.
 */
package com.dradadex.ai

import android.widget.EditText

class MainActivityImportFromFileAction(val activity: MainActivity, val mimeType: String, val titleField: EditText, val textField: EditText, val defaultTitle: String): Function0<Any?>  {
   override fun invoke(): Any? {
      return MainActivity.importFromFile(activity, mimeType, titleField, textField, defaultTitle)
   }
}
