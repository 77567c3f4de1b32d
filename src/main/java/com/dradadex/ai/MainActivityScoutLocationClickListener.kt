/*
 * Forwards clicks to onScoutLocationClick, which reloads the scenes and ignores calls while one is
 * running; showSceneSets also calls onClick(null) as the sheet opens, so view may be null.
 */
package com.dradadex.ai

import android.view.View
import kotlin.jvm.internal.Ref

/** Click listener that passes the captured values to [MainActivity.onScoutLocationClick]. */
class MainActivityScoutLocationClickListener(
    @JvmField val running: Ref.BooleanRef,
    @JvmField val dialogJson: Ref.ObjectRef<*>,
    @JvmField val render: Ref.ObjectRef<*>,
    @JvmField val activity: MainActivity,
    @JvmField val dialog: DradaDexDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        MainActivity.onScoutLocationClick(running, dialogJson, render, activity, dialog, view)
    }
}
