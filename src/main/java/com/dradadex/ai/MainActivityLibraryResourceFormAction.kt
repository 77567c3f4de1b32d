/*
 * Stores twenty-two values and, on each invoke, passes them in declared order to
 * libraryResourceFormAction, returning its result unchanged.
 */
package com.dradadex.ai

import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Holds the captured values and passes them to [MainActivity.libraryResourceFormAction]. */
class MainActivityLibraryResourceFormAction(
    @JvmField val type: Ref.ObjectRef<*>,
    @JvmField val useReferences: CheckBox,
    @JvmField val imageUrl: Ref.ObjectRef<*>,
    @JvmField val title: TextView,
    @JvmField val loaded: Ref.BooleanRef,
    @JvmField val activity: MainActivity,
    @JvmField val stored: Ref.ObjectRef<*>,
    @JvmField val resource: MainActivity.LibraryResource,
    @JvmField val draft: Ref.ObjectRef<*>,
    @JvmField val prompt: EditText,
    @JvmField val name: EditText,
    @JvmField val saved: Ref.ObjectRef<*>,
    @JvmField val items: List<*>,
    @JvmField val spinner: DradaDexSpinner,
    @JvmField val text: String,
    @JvmField val task: Ref.ObjectRef<*>,
    @JvmField val form: LinearLayout,
    @JvmField val map: Map<*, *>,
    @JvmField val aiHost: LinearLayout,
    @JvmField val status: TextView,
    @JvmField val apply: Ref.ObjectRef<*>,
    @JvmField val frame: FrameLayout
) : Function0<Any?> {

    override fun invoke(): Any? {
        // loaded is a Boolean box, and type, imageUrl, stored, draft, saved, task and apply are
        // object boxes, so repeated invokes of one instance read whatever was last stored in them.
        // The plain values (text, items, map and the widgets) stay the same objects throughout.
        return MainActivity.libraryResourceFormAction(type, useReferences, imageUrl, title, loaded, activity, stored, resource, draft, prompt, name, saved, items, spinner, text, task, form, map, aiHost, status, apply, frame)
    }
}
