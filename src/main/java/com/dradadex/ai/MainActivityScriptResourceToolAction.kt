package com.dradadex.ai

import android.app.Dialog
import android.widget.EditText

class MainActivityScriptResourceToolAction(val dialog: Dialog, val activity: MainActivity, val tab: com.dradadex.ai.MainActivity.ScriptResourceToolTab, val text: String, val editor: EditText, val callback: Function0<*>): Function0<Any?> {
   override fun invoke(): Any? {
      // text is fixed when this closure is built, while editor remains the live view.
      return MainActivity.scriptResourceToolDialog(dialog, activity, tab, text, editor, callback)
   }
}
