package com.dradadex.ai

import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** The "Movies tab: project list, create a project, its cover" job; its bodies come with that issue. */
private const val JOB = "Movies tab: project list, create a project, its cover"

/** The Movies tab: the account's projects. */
internal fun MainActivity.showMoviesTab(page: LinearLayout) = Unit

internal fun MainActivity.Companion.runLambda38(
    firstRef: Ref.ObjectRef<*>,
    category: StyleCategory,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    firstFlag: Ref.BooleanRef,
    fourthRef: Ref.ObjectRef<*>,
    secondFlag: Ref.BooleanRef,
    firstLayout: LinearLayout,
    secondLayout: LinearLayout,
    activity: MainActivity,
    project: MovieProject,
    map: Map<*, *>,
    imageView: ImageView,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    seventhRef: Ref.ObjectRef<*>,
    eighthRef: Ref.ObjectRef<*>,
    ninthRef: Ref.ObjectRef<*>,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda39(
    firstRef: Ref.ObjectRef<*>,
    style: FilmStyle,
    secondRef: Ref.ObjectRef<*>,
    firstFlag: Ref.BooleanRef,
    thirdRef: Ref.ObjectRef<*>,
    secondFlag: Ref.BooleanRef,
    firstLayout: LinearLayout,
    secondLayout: LinearLayout,
    activity: MainActivity,
    fourthRef: Ref.ObjectRef<*>,
    map: Map<*, *>,
    imageView: ImageView,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    seventhRef: Ref.ObjectRef<*>,
    eighthRef: Ref.ObjectRef<*>,
    ninthRef: Ref.ObjectRef<*>,
    project: MovieProject,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$sAYECEHLrEIYq8J0p5XAhwU6_Ac`(
    f0: Ref.BooleanRef,
    f1: Ref.ObjectRef<*>,
    f2: Ref.ObjectRef<*>,
    f3: MovieProject,
    f4: ImageView,
    f5: MainActivity,
    f6: EditText,
    f7: Map<*, *>,
    obj: Uri,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.runLambda515(
    firstFlag: Ref.BooleanRef,
    activity: MainActivity,
    firstRef: Ref.ObjectRef<*>,
    secondFlag: Ref.BooleanRef,
    firstEditText: EditText,
    secondEditText: EditText,
    secondRef: Ref.ObjectRef<*>,
    thirdRef: Ref.ObjectRef<*>,
    thirdFlag: Ref.BooleanRef,
    firstLayout: LinearLayout,
    map: Map<*, *>,
    fourthRef: Ref.ObjectRef<*>,
    firstTextView: TextView,
    secondTextView: TextView,
    secondLayout: LinearLayout,
    fifthRef: Ref.ObjectRef<*>,
    sixthRef: Ref.ObjectRef<*>,
    imageView: ImageView,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.`$r8$lambda$M3i4SjFZEiADAb2lu4dRcwjMvYo`(
    f0: EditText,
    f1: MainActivity,
    f2: TextView,
    f3: Boolean,
    f4: MovieProject,
    f5: EditText,
    f6: DradaDexDialog,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.setCoverAiState(
    coverAiRunning: Ref.BooleanRef,
    coverGenerateButton: Ref.ObjectRef<TextView?>,
    coverOverlayTitle: TextView,
    activity: MainActivity,
    coverOverlayDetail: TextView,
    coverOverlay: LinearLayout,
    running: Boolean,
    title: String = "",
    detail: String = "",
): Unit = throw NotImplementedError(JOB)
