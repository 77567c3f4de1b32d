package com.dradadex.ai

import android.widget.EditText

class MainActivityExportEpisodeScriptAction(val activity: MainActivity, val mimeType: String, val titleField: EditText, val scriptField: EditText, val fallbackName: String): Function0<Any?>  {
   override fun invoke(): Any? {
      // Argument order matches exportEpisodeScript: activity, first text, two fields,
      // second text.
      return MainActivity.exportEpisodeScript(activity, mimeType, titleField, scriptField, fallbackName)
   }
}
