/*
 * Publishes the page's refresh callback on the activity while the view is attached, and withdraws
 * it on detach.
 */
package com.dradadex.ai

import android.view.View

class MembershipPageAttachListener(
    private val activity: MainActivity,
    private val refresh: () -> Unit,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        activity.refreshMembershipPage = refresh
    }

    override fun onViewDetachedFromWindow(view: View) {
        // The identity check keeps a newer page's callback from being cleared when an older page
        // detaches later.
        if (activity.refreshMembershipPage === refresh) {
            activity.refreshMembershipPage = null
        }
    }
}
