/*
 * Captures twelve values for a project-level progress step and, on each invoke, runs
 * MainActivity.runProjectProgress with them in constructor order. Unlike the episode progress
 * lambdas it has no episode. Its dialog is a Ref cell, so the handler can replace the dialog that
 * other holders of that Ref see.
 */
package com.dradadex.ai

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards its captured progress state to [MainActivity.runProjectProgress]. */
class ProjectProgressLambda(
  val jobId: Ref.ObjectRef<*>,
  val flag: Ref.BooleanRef,
  val activity: MainActivity,
  val state: Ref.ObjectRef<*>,
  val dialog: Ref.ObjectRef<*>,
  val progress: ProgressBar,
  val label: TextView,
  val counter: Ref.IntRef,
  val frame: FrameLayout,
  val error: Ref.ObjectRef<*>,
  val status: TextView,
  val project: MovieProject
) : Function0<Any?> {
  override fun invoke(): Any? = MainActivity.runProjectProgress(
    jobId,
    flag,
    activity,
    state,
    dialog,
    progress,
    label,
    counter,
    frame,
    error,
    status,
    project
  )
}
