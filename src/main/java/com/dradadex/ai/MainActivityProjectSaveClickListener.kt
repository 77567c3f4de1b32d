package com.dradadex.ai

import android.view.View
import android.widget.EditText
import kotlin.jvm.internal.Ref

class MainActivityProjectSaveClickListener(private val project: MovieProject, private val busy: Ref.BooleanRef, private val activity: MainActivity, private val nameField: EditText, private val resolution: Ref.ObjectRef<*>, private val ratio: Ref.ObjectRef<*>, private val mode: Ref.ObjectRef<*>, private val font: Ref.ObjectRef<*>, private val fontChips: Ref.ObjectRef<*>, private val spec: Ref.ObjectRef<*>, private val projectCell: Ref.ObjectRef<*>, private val errorCell: Ref.ObjectRef<*>, private val saveCell: Ref.ObjectRef<*>, private val dialog: DradaDexDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Same values as the 513 wrapper in the same order, plus the clicked view. Keep both
        // argument lists in step when changing either.
        MainActivity.onProjectSaveClick(this.project, this.busy, this.activity, this.nameField, this.resolution, this.ratio, this.mode, this.font, this.fontChips, this.spec, this.projectCell, this.errorCell, this.saveCell, this.dialog, view);
    }
}
