package com.dradadex.ai

import android.widget.TextView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callback taking the device summary, a JSONObject. bytes is copied by value when built, while the
 * uploading flag stays shared, so a change the handler makes is visible to the creator.
 */
class MainActivityUploadDiagnosticsCallback(
    activity: MainActivity,
    url: String,
    bytes: Long,
    items: JSONArray,
    status: TextView,
    uploading: Ref.BooleanRef,
    upload: TextView,
    diagnostics: SupportDiagnostics,
    ids: Set<*>,
    records: TextView,
    device: TextView
) : Function1<Any?, Any?> {
    @JvmField val activity: MainActivity
    @JvmField val url: String
    @JvmField val bytes: Long
    @JvmField val items: JSONArray
    @JvmField val status: TextView
    @JvmField val uploading: Ref.BooleanRef
    @JvmField val upload: TextView
    @JvmField val diagnostics: SupportDiagnostics
    @JvmField val ids: Set<*>
    @JvmField val records: TextView
    @JvmField val device: TextView

    init {
        this.activity = activity
        this.url = url
        this.bytes = bytes
        this.items = items
        this.status = status
        this.uploading = uploading
        this.upload = upload
        this.diagnostics = diagnostics
        this.ids = ids
        this.records = records
        this.device = device
    }

    override fun invoke(summary: Any?): Any? {
        // A null or non-JSONObject argument makes the cast throw before the handler is reached.
        return MainActivity.uploadDiagnostics(this.activity, this.url, this.bytes, this.items, this.status, this.uploading, this.upload, this.diagnostics, this.ids, this.records, this.device, summary as JSONObject)
    }
}
