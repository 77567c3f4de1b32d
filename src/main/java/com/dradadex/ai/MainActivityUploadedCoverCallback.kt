/*
 * Callback that takes a content Uri and passes it to MainActivity.useUploadedCover, together with
 * the cover form state captured at construction. dismissed, coverSource and uploadedCover are
 * shared Ref cells, so a write through them is visible to the code that built this callback.
 * project, the views and coverChips are held as references.
 */
package com.dradadex.ai

import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import kotlin.jvm.internal.Ref

class MainActivityUploadedCoverCallback(
    dismissed: Ref.BooleanRef,
    coverSource: Ref.ObjectRef<*>,
    uploadedCover: Ref.ObjectRef<*>,
    project: MovieProject,
    coverPreview: ImageView,
    activity: MainActivity,
    nameField: EditText,
    coverChips: Map<*, *>
) : Function1<Any?, Any?> {
    @JvmField val dismissed: Ref.BooleanRef
    @JvmField val coverSource: Ref.ObjectRef<*>
    @JvmField val uploadedCover: Ref.ObjectRef<*>
    @JvmField val project: MovieProject
    @JvmField val coverPreview: ImageView
    @JvmField val activity: MainActivity
    @JvmField val nameField: EditText
    @JvmField val coverChips: Map<*, *>

    init {
        this.dismissed = dismissed
        this.coverSource = coverSource
        this.uploadedCover = uploadedCover
        this.project = project
        this.coverPreview = coverPreview
        this.activity = activity
        this.nameField = nameField
        this.coverChips = coverChips
    }

    /**
     * The argument is cast to Uri, so any other value, null included, throws before
     * useUploadedCover runs.
     */
    override fun invoke(uri: Any?): Any? {
        return MainActivity.useUploadedCover(this.dismissed, this.coverSource, this.uploadedCover, this.project, this.coverPreview, this.activity, this.nameField, this.coverChips, uri as Uri)
    }
}
