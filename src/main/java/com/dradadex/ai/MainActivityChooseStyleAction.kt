/*
 * A no-argument callback that keeps the values captured for one style choice (Ref cells, views,
 * the activity, a map and the project) and, when invoked, hands them all to
 * MainActivity.chooseStyle. The Ref cells are the same objects the caller holds, so anything
 * chooseStyle writes through them is seen by every other holder of those cells.
 */
package com.dradadex.ai

import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * Eleven parameters are Ref.ObjectRef and two are Ref.BooleanRef, so swapping any two of the same
 * type still compiles.
 */
class MainActivityChooseStyleAction(private val chosenStyle: Ref.ObjectRef<*>, private val style: FilmStyle, private val chosenCategory: Ref.ObjectRef<*>, private val aiRunning: Ref.BooleanRef, private val coverSource: Ref.ObjectRef<*>, private val dismissed: Ref.BooleanRef, private val categoryTabs: LinearLayout, private val styleCards: LinearLayout, private val activity: MainActivity, private val aiCover: Ref.ObjectRef<*>, private val map: Map<*, *>, private val coverPreview: ImageView, private val chosenType: Ref.ObjectRef<*>, private val uploadedCover: Ref.ObjectRef<*>, private val generateButton: Ref.ObjectRef<*>, private val coverPrompt: Ref.ObjectRef<*>, private val coverSubmission: Ref.ObjectRef<*>, private val project: MovieProject) : Function0<Any?> {
    /**
     * Gives back chooseStyle's result unchanged.
     */
    override fun invoke(): Any? {
        // Unlike the chooseStyleCategory call, project comes last here. Keep each position matched to
        // chooseStyle's own parameter order, since its Refs share one type.
        return MainActivity.chooseStyle(this.chosenStyle, this.style, this.chosenCategory, this.aiRunning, this.coverSource, this.dismissed, this.categoryTabs, this.styleCards, this.activity, this.aiCover, this.map, this.coverPreview, this.chosenType, this.uploadedCover, this.generateButton, this.coverPrompt, this.coverSubmission, this.project);
    }
}
