package com.dradadex.ai

import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/** The "Support chat, announcements and the diagnostics upload" job; its bodies come with that issue. */
private const val JOB = "Support chat, announcements and the diagnostics upload"

internal fun MainActivity.Companion.`$r8$lambda$k7jB8b2txZ1Kshvk69_XGrj6tg8`(
    f0: MainActivity,
    f1: String,
    f2: Long,
    f3: JSONArray,
    f4: TextView,
    f5: Ref.BooleanRef,
    f6: TextView,
    f7: SupportDiagnostics,
    f8: Set<*>,
    f9: TextView,
    f10: TextView,
    obj: JSONObject,
): Unit = throw NotImplementedError(JOB)
