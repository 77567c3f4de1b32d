package com.dradadex.ai

import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * Holds everything one call of chooseStyleCategory needs. Each Ref is a shared box, so writes made through
 * it are seen by every other holder of the same Ref.
 */
class MainActivityChooseStyleCategoryAction(private val chosenCategory: Ref.ObjectRef<*>, private val category: StyleCategory, private val chosenStyle: Ref.ObjectRef<*>, private val coverSource: Ref.ObjectRef<*>, private val aiRunning: Ref.BooleanRef, private val aiCover: Ref.ObjectRef<*>, private val dismissed: Ref.BooleanRef, private val categoryTabs: LinearLayout, private val styleCards: LinearLayout, private val activity: MainActivity, private val project: MovieProject, private val map: Map<*, *>, private val coverPreview: ImageView, private val chosenType: Ref.ObjectRef<*>, private val uploadedCover: Ref.ObjectRef<*>, private val generateButton: Ref.ObjectRef<*>, private val coverPrompt: Ref.ObjectRef<*>, private val coverSubmission: Ref.ObjectRef<*>) : Function0<Any?> {
    override fun invoke(): Any? {
        // The many same-typed Refs mean a swapped argument still compiles but mixes up state.
        return MainActivity.chooseStyleCategory(this.chosenCategory, this.category, this.chosenStyle, this.coverSource, this.aiRunning, this.aiCover, this.dismissed, this.categoryTabs, this.styleCards, this.activity, this.project, this.map, this.coverPreview, this.chosenType, this.uploadedCover, this.generateButton, this.coverPrompt, this.coverSubmission);
    }
}
