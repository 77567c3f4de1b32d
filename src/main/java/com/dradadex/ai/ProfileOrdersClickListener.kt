/*
 * Connects a click to MainActivity.onProfileOrdersClick, carrying eighteen captured values plus
 * the clicked view. position is a plain Int fixed per listener, so each position needs its own
 * instance. The Ref cells (filter, query, error, load, answer, the loading and hasMore flags, and
 * both counters) are state that the handler can read and write for every listener built from the
 * same Refs.
 */
package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** Forwards clicks on the profile orders screen to [MainActivity.onProfileOrdersClick]. */
class ProfileOrdersClickListener(
  val count: Ref.IntRef,
  val position: Int,
  val statusFilter: Ref.ObjectRef<*>,
  val query: Ref.ObjectRef<*>,
  val activity: MainActivity,
  val input: EditText,
  val error: Ref.ObjectRef<*>,
  val listView: ListView,
  val load: Ref.ObjectRef<*>,
  val title: TextView,
  val loading: Ref.BooleanRef,
  val hasMore: Ref.BooleanRef,
  val secondCounter: Ref.IntRef,
  val status: TextView,
  val answer: Ref.ObjectRef<*>,
  val items: List<*>,
  val container: LinearLayout,
  val adapter: MainActivity.ProfileOrdersScreenAdapter
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The view, which may be null, follows the adapter as the last argument.
    MainActivity.onProfileOrdersClick(
      count,
      position,
      statusFilter,
      query,
      activity,
      input,
      error,
      listView,
      load,
      title,
      loading,
      hasMore,
      secondCounter,
      status,
      answer,
      items,
      container,
      adapter,
      view
    )
  }
}
