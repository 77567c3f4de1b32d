package com.dradadex.ai

import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards dialog button clicks to [MainActivity.onEpisodeDialogClick]. */
class EpisodeDialogClickListener(
  val firstRef: Ref.ObjectRef<*>,
  val text: String,
  val flag: Ref.BooleanRef,
  val secondRef: Ref.ObjectRef<*>,
  val thirdRef: Ref.ObjectRef<*>,
  val label: TextView,
  val activity: MainActivity,
  val progress: ProgressBar,
  val counter: Ref.IntRef,
  val frame: FrameLayout,
  val project: MovieProject,
  val episode: FilmEpisode,
  val fourthRef: Ref.ObjectRef<*>,
  val status: TextView
) : DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface?, which: Int) {
    // dialogInterface and which are appended after the fourteen captured values. which is the
    // identifier the dialog reports, such as DialogInterface.BUTTON_POSITIVE, and can be negative.
    MainActivity.onEpisodeDialogClick(firstRef, text, flag, secondRef, thirdRef, label, activity, progress, counter, frame, project, episode, fourthRef, status, dialogInterface, which)
  }
}
