/*
 * Sends a click on a row to toggleMultiSelectRow with the set, the row, the shown list, a heading,
 * the activity and the row's index.
 */
package com.dradadex.ai

import android.view.View
import android.widget.TextView

class MainActivityMultiSelectRowClickListener(
    selected: Set<*>,
    resourceId: String,
    row: TextView,
    shown: List<*>,
    heading: TextView,
    activity: MainActivity,
    index: Int
) : View.OnClickListener {
    @JvmField val selected: Set<*>
    @JvmField val resourceId: String
    @JvmField val row: TextView
    @JvmField val shown: List<*>
    @JvmField val heading: TextView
    @JvmField val activity: MainActivity
    @JvmField val index: Int

    init {
        this.selected = selected
        this.resourceId = resourceId
        this.row = row
        this.shown = shown
        this.heading = heading
        this.activity = activity
        this.index = index
    }

    override fun onClick(view: View) {
        // index and resourceId are fixed when the listener is made. If shown is reordered later,
        // this listener still passes its original position.
        MainActivity.toggleMultiSelectRow(this.selected, this.resourceId, this.row, this.shown, this.heading, this.activity, this.index, view)
    }
}
