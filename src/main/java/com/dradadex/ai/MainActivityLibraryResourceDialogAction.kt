/*
 * Bundles twenty-five values into a no-argument function that calls libraryResourceDialogAction.
 * Most of them are form widgets and Ref boxes. text and items are fixed, and callback is another
 * no-argument function that is handed on to the callee rather than run here.
 */
package com.dradadex.ai

import android.app.Dialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Holds the captured values and passes them to [MainActivity.libraryResourceDialogAction]. */
class MainActivityLibraryResourceDialogAction(
    @JvmField val saving: Ref.BooleanRef,
    @JvmField val items: List<*>,
    @JvmField val spinner: DradaDexSpinner,
    @JvmField val name: EditText,
    @JvmField val description: EditText,
    @JvmField val activity: MainActivity,
    @JvmField val prompt: EditText,
    @JvmField val error: TextView,
    @JvmField val resource: MainActivity.LibraryResource,
    @JvmField val useReferences: CheckBox,
    @JvmField val keepCreating: CheckBox,
    @JvmField val stored: Ref.ObjectRef<*>,
    @JvmField val imageUrl: Ref.ObjectRef<*>,
    @JvmField val style: EditText,
    @JvmField val tags: EditText,
    @JvmField val outgoing: Ref.ObjectRef<*>,
    @JvmField val saved: Ref.ObjectRef<*>,
    @JvmField val text: String,
    @JvmField val finished: Ref.ObjectRef<*>,
    @JvmField val json: JSONObject,
    @JvmField val layout: LinearLayout,
    @JvmField val status: TextView,
    @JvmField val type: Ref.ObjectRef<*>,
    @JvmField val dialog: Dialog,
    @JvmField val callback: Function0<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Because invoke takes no arguments, everything the callee reads comes from these fields.
        // The saving, stored, imageUrl, outgoing, saved, finished and type boxes may have changed
        // since construction. The order must match the callee's parameter list.
        return MainActivity.libraryResourceDialogAction(saving, items, spinner, name, description, activity, prompt, error, resource, useReferences, keepCreating, stored, imageUrl, style, tags, outgoing, saved, text, finished, json, layout, status, type, dialog, callback)
    }
}
