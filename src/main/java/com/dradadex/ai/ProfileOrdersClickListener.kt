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
  val firstRef: Ref.ObjectRef<*>,
  val secondRef: Ref.ObjectRef<*>,
  val activity: MainActivity,
  val input: EditText,
  val thirdRef: Ref.ObjectRef<*>,
  val listView: ListView,
  val fourthRef: Ref.ObjectRef<*>,
  val title: TextView,
  val firstFlag: Ref.BooleanRef,
  val secondFlag: Ref.BooleanRef,
  val secondCounter: Ref.IntRef,
  val status: TextView,
  val fifthRef: Ref.ObjectRef<*>,
  val items: List<*>,
  val container: LinearLayout,
  val adapter: MainActivity.ProfileOrdersScreenAdapter
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The clicked view goes last, after the captured state. position is fixed when the listener is
    // built. count and secondCounter are shared IntRefs, so the target reads their current values
    // on each click.
    MainActivity.onProfileOrdersClick(
      count,
      position,
      firstRef,
      secondRef,
      activity,
      input,
      thirdRef,
      listView,
      fourthRef,
      title,
      firstFlag,
      secondFlag,
      secondCounter,
      status,
      fifthRef,
      items,
      container,
      adapter,
      view
    )
  }
}
