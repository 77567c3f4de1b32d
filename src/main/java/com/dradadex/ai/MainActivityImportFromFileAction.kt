package com.dradadex.ai

import android.widget.EditText

class MainActivityImportFromFileAction(val activity: MainActivity, val firstText: String, val firstField: EditText, val secondField: EditText, val secondText: String): Function0<Any?>  {
   override fun invoke(): Any? {
      // The two Strings are fixed at construction, and both EditTexts are passed as views.
      return MainActivity.importFromFile(activity, firstText, firstField, secondField, secondText)
   }
}
