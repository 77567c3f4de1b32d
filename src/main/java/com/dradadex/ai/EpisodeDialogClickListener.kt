/*
 * Turns a dialog button press into one static call on MainActivity that carries fourteen values
 * captured at construction. The Ref fields are shared mutable cells, so the job id, job state,
 * progress dialog, counter and request error that the handler reads are whatever other holders of
 * the same Refs last wrote.
 */
package com.dradadex.ai

import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards dialog button clicks to [MainActivity.onEpisodeDialogClick]. */
class EpisodeDialogClickListener(
  val jobId: Ref.ObjectRef<*>,
  val text: String,
  val flag: Ref.BooleanRef,
  val jobState: Ref.ObjectRef<*>,
  val progressDialog: Ref.ObjectRef<*>,
  val label: TextView,
  val activity: MainActivity,
  val progress: ProgressBar,
  val counter: Ref.IntRef,
  val frame: FrameLayout,
  val project: MovieProject,
  val episode: FilmEpisode,
  val requestError: Ref.ObjectRef<*>,
  val status: TextView
) : DialogInterface.OnClickListener {
  override fun onClick(dialogInterface: DialogInterface?, which: Int) {
    // The dialog and the pressed button's index go last, after the captured values.
    // dialogInterface may be null and is passed on unchecked.
    MainActivity.onEpisodeDialogClick(jobId, text, flag, jobState, progressDialog, label, activity, progress, counter, frame, project, episode, requestError, status, dialogInterface, which)
  }
}
