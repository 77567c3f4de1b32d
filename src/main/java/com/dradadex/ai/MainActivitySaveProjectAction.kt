/*
 * Packs what a project save needs into a no-argument callback that, when invoked, passes
 * everything to MainActivity.saveProject and returns its result. The init block copies each
 * constructor parameter into a public field, and invoke passes them on in declaration order.
 */
package com.dradadex.ai

import android.widget.EditText
import android.widget.TextView

/**
 * No-argument callback. Unlike a BooleanRef, the Boolean is copied at construction, so later
 * changes by the creator do not reach this instance.
 */
class MainActivitySaveProjectAction(
    nameField: EditText,
    activity: MainActivity,
    errorLabel: TextView,
    saveAsDraft: Boolean,
    formProject: MovieProject,
    promptField: EditText,
    dialog: DradaDexDialog
) : Function0<Any?> {
    @JvmField val nameField: EditText
    @JvmField val activity: MainActivity
    @JvmField val errorLabel: TextView
    @JvmField val saveAsDraft: Boolean
    @JvmField val formProject: MovieProject
    @JvmField val promptField: EditText
    @JvmField val dialog: DradaDexDialog

    init {
        this.nameField = nameField
        this.activity = activity
        this.errorLabel = errorLabel
        this.saveAsDraft = saveAsDraft
        this.formProject = formProject
        this.promptField = promptField
        this.dialog = dialog
    }

    override fun invoke(): Any? {
        // nameField and promptField are both EditText, so swapping them here would still compile;
        // keep the order in step with saveProject's parameters.
        return MainActivity.saveProject(this.nameField, this.activity, this.errorLabel, this.saveAsDraft, this.formProject, this.promptField, this.dialog)
    }
}
