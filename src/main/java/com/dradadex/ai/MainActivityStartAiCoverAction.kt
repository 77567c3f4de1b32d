package com.dradadex.ai

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class MainActivityStartAiCoverAction(private val aiRunning: Ref.BooleanRef, private val activity: MainActivity, private val generateButton: Ref.ObjectRef<*>, private val dismissed: Ref.BooleanRef, private val nameField: EditText, private val promptField: EditText, private val chosenStyle: Ref.ObjectRef<*>, private val coverSource: Ref.ObjectRef<*>, private val promptDefaulted: Ref.BooleanRef, private val coverOverlay: LinearLayout, private val map: Map<*, *>, private val aiCover: Ref.ObjectRef<*>, private val coverOverlayTitle: TextView, private val coverOverlayDetail: TextView, private val aiPanel: LinearLayout, private val coverPrompt: Ref.ObjectRef<*>, private val coverSubmission: Ref.ObjectRef<*>, private val coverPreview: ImageView) : Function0<Any?> {
    override fun invoke(): Any? {
        // Three BooleanRefs and six ObjectRefs each share one type, so type checks cannot catch a
        // swapped position. Keep the order matched to startAiCover. Writes through any Ref persist
        // across invokes.
        return MainActivity.startAiCover(this.aiRunning, this.activity, this.generateButton, this.dismissed, this.nameField, this.promptField, this.chosenStyle, this.coverSource, this.promptDefaulted, this.coverOverlay, this.map, this.aiCover, this.coverOverlayTitle, this.coverOverlayDetail, this.aiPanel, this.coverPrompt, this.coverSubmission, this.coverPreview);
    }
}
