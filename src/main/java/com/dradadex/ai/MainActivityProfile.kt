package com.dradadex.ai

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** The "Profile, language, theme, orders and membership" job; its bodies come with that issue. */
private const val JOB = "Profile, language, theme, orders and membership"

/** The Profile tab: the signed-in account and signing out. */
internal fun MainActivity.showProfileTab(page: LinearLayout) {
    page.addView(SupportUi.label(this, session.account, 16f, Theme.text2))
    page.addView(
        SupportUi.label(this, getString(R.string.logout_device), 16f, Theme.red).apply {
            gravity = android.view.Gravity.CENTER
            background = SupportUi.shape(this@showProfileTab, Theme.surface, 12, Theme.line)
            setOnClickListener { signOut() }
        },
        LinearLayout.LayoutParams(-1, dp(48)).apply { topMargin = dp(24) },
    )
}

/** The Recharge tab: membership and credits. */
internal fun MainActivity.showRechargeTab(page: LinearLayout) = Unit

internal fun MainActivity.Companion.renderLanguages(
    list: LinearLayout,
    activity: MainActivity,
    thisApply: LinearLayout,
    query: String,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onProfileOrdersLoaded(
    firstText: String,
    activity: MainActivity,
    longValue: Long,
    longRef: Ref.LongRef,
    firstLayout: LinearLayout,
    firstList: List<*>,
    firstFlag: Boolean,
    firstRef: Ref.ObjectRef<*>,
    itemSet: Set<*>,
    firstFlagRef: Ref.BooleanRef,
    secondFlagRef: Ref.BooleanRef,
    secondFlag: Boolean,
    secondRef: Ref.ObjectRef<*>,
    firstIntRef: Ref.IntRef,
    listView: ListView,
    secondText: String,
    firstTextView: TextView,
    input: EditText,
    thirdRef: Ref.ObjectRef<*>,
    secondTextView: TextView,
    thirdFlagRef: Ref.BooleanRef,
    secondList: List<*>,
    secondLayout: LinearLayout,
    adapter: ProfileOrdersAdapter,
    secondIntRef: Ref.IntRef,
    json: JSONObject?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onProfileOrdersError(
    text: String,
    activity: MainActivity,
    longValue: Long,
    longRef: Ref.LongRef,
    firstLayout: LinearLayout,
    firstFlagRef: Ref.BooleanRef,
    firstTextView: TextView,
    input: EditText,
    firstRef: Ref.ObjectRef<*>,
    listView: ListView,
    secondRef: Ref.ObjectRef<*>,
    secondTextView: TextView,
    secondFlagRef: Ref.BooleanRef,
    firstIntRef: Ref.IntRef,
    thirdRef: Ref.ObjectRef<*>,
    items: List<*>,
    secondLayout: LinearLayout,
    adapter: ProfileOrdersAdapter,
    secondIntRef: Ref.IntRef,
    message: String?,
): Unit = throw NotImplementedError(JOB)

internal fun MainActivity.Companion.onProfileOrdersClick(
    count: Ref.IntRef,
    position: Int,
    firstRef: Ref.ObjectRef<*>,
    secondRef: Ref.ObjectRef<*>,
    activity: MainActivity,
    input: EditText,
    thirdRef: Ref.ObjectRef<*>,
    listView: ListView,
    fourthRef: Ref.ObjectRef<*>,
    title: TextView,
    firstFlag: Ref.BooleanRef,
    secondFlag: Ref.BooleanRef,
    secondCounter: Ref.IntRef,
    status: TextView,
    fifthRef: Ref.ObjectRef<*>,
    items: List<*>,
    container: LinearLayout,
    adapter: MainActivity.ProfileOrdersScreenAdapter,
    view: View?,
): Unit = throw NotImplementedError(JOB)
