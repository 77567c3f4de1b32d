package com.dradadex.ai

import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivitySaveProjectOptionsAction(private val project: MovieProject, private val busy: Ref.BooleanRef, private val activity: MainActivity, private val nameField: EditText, private val resolution: Ref.ObjectRef<*>, private val ratio: Ref.ObjectRef<*>, private val mode: Ref.ObjectRef<*>, private val font: Ref.ObjectRef<*>, private val fontChips: Ref.ObjectRef<*>, private val spec: Ref.ObjectRef<*>, private val projectCell: Ref.ObjectRef<*>, private val errorCell: Ref.ObjectRef<*>, private val saveCell: Ref.ObjectRef<*>, private val dialog: DradaDexDialog) : Function0<Any?> {
    override fun invoke(): Any? {
        // Takes the same fourteen values as the 512 click listener but needs no view. busy is
        // shared, so its value persists between calls.
        return MainActivity.saveProjectOptions(this.project, this.busy, this.activity, this.nameField, this.resolution, this.ratio, this.mode, this.font, this.fontChips, this.spec, this.projectCell, this.errorCell, this.saveCell, this.dialog);
    }
}
