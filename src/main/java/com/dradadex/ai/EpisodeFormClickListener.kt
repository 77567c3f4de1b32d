/*
 * Binds a click on the episode form to MainActivity.onEpisodeFormClick with the three EditText
 * inputs, the project, the episode and a dialog fixed when the listener is built. Only flag is a
 * mutable holder; the other values are fixed references, though the views keep their live content.
 */
package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards clicks on the episode form to [MainActivity.onEpisodeFormClick]. */
class EpisodeFormClickListener(
  val flag: Ref.BooleanRef,
  val titleInput: EditText,
  val bodyInput: EditText,
  val noteInput: EditText,
  val activity: MainActivity,
  val label: TextView,
  val project: MovieProject,
  val episode: FilmEpisode,
  val text: String,
  val dialog: DradaDexDialog
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The clicked view, which may be null, is appended after the ten captured values.
    MainActivity.onEpisodeFormClick(
      flag,
      titleInput,
      bodyInput,
      noteInput,
      activity,
      label,
      project,
      episode,
      text,
      dialog,
      view
    )
  }
}
