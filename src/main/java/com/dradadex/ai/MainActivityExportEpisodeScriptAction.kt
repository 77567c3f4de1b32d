package com.dradadex.ai

import android.widget.EditText

class MainActivityExportEpisodeScriptAction(val activity: MainActivity, val firstText: String, val firstField: EditText, val secondField: EditText, val secondText: String): Function0<Any?>  {
   override fun invoke(): Any? {
      // Argument order matches exportEpisodeScript: activity, first text, two fields,
      // second text.
      return MainActivity.exportEpisodeScript(activity, firstText, firstField, secondField, secondText)
   }
}
