package com.dradadex.ai

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import org.json.JSONObject

class MainActivityConfirmShotRegenerationClickListener(private val activity: MainActivity, private val json: JSONObject, private val project: MovieProject, private val dialog: AlertDialog, private val layout: LinearLayout, private val feedback: EditText) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Every click reruns confirmShotRegeneration with the same captured dialog, layout and text field,
        // then the clicked view.
        MainActivity.confirmShotRegeneration(this.activity, this.json, this.project, this.dialog, this.layout, this.feedback, view);
    }
}
