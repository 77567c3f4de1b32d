/*
 * Hands a voice choice to MainActivity.showChosenVoice: called with speech settings and a voice
 * selection, it passes them after the captured views and holders, and returns that call's result.
 */
package com.dradadex.ai

import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Each Ref field is a mutable holder shared with this object's creator, so writes through it are
 * seen there.
 */
class MainActivityVoiceChosenCallback(
    val voice: Ref.ObjectRef<*>,
    val speech: Ref.ObjectRef<*>,
    val useReferences: CheckBox,
    val summary: TextView,
    val activity: MainActivity,
    val base: Ref.ObjectRef<*>,
    val layout0: LinearLayout,
    val map: Map<*, *>,
    val flag: Ref.BooleanRef,
    val layout1: LinearLayout,
    val status: TextView,
    val list: List<*>,
    val spinner: DradaDexSpinner,
    val saved: Ref.ObjectRef<*>,
    val stored: Ref.ObjectRef<*>,
    val imageUrl: Ref.ObjectRef<*>,
    val resource: MainActivity.LibraryResource,
    val frame: FrameLayout,
    val edit0: EditText,
    val draft: Ref.ObjectRef<*>,
    val edit1: EditText,
    val text: String
) : (Any?, Any?) -> Any? {
        /**
         * A null or wrongly typed argument throws here, before showChosenVoice runs.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? = MainActivity.showChosenVoice(voice, speech, useReferences, summary, activity, base, layout0, map, flag, layout1, status, list, spinner, saved, stored, imageUrl, resource, frame, edit0, draft, edit1, text, p1 as ResourceSpeechSettings, p2 as ResourceVoiceSelection)
    }
