/*
 * Part of the backend stand-in: sign-in by a six-digit code that it prints and keeps per account,
 * access and refresh keys, and the bootstrap action (the account and the actions' availability).
 */
package com.dradadex.backend

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Accounts(backend: BackendStandIn) {
    private val random = SecureRandom()
    private val codes = ConcurrentHashMap<String, String>()
    private val accessKeys = ConcurrentHashMap<String, String>()
    private val refreshKeys = ConcurrentHashMap<String, String>()

    /** Availability the bootstrap reports per action id; unnamed actions are left to the app. */
    val availability = ConcurrentHashMap<String, Boolean>(mapOf("video.vfxGenerate" to false, "video.hdrConvert" to false))

    init {
        backend.action("auth.sendCode", public = true) { call ->
            val account = call.payload.optString("account").trim()
            if (account.isBlank()) throw BackendStandIn.ActionError("缺少账号")
            val code = "%06d".format(random.nextInt(1_000_000))
            codes[account] = code
            println("Sign-in code for $account: $code")
            JSONObject().put("sent", true).put("resendAfter", 60)
        }
        backend.action("auth.login", public = true) { call ->
            val account = call.payload.optString("account").trim()
            val code = codes[account]
            if (code == null || code != call.payload.optString("code").trim()) throw BackendStandIn.ActionError("验证码不正确")
            codes.remove(account)
            keys(account).put("account", account).put("bootstrap", bootstrap(account))
        }
        backend.action("auth.refresh", public = true) { call ->
            val account = refreshKeys.remove(call.payload.optString("refreshKey"))
                ?: throw BackendStandIn.ActionError("登录已失效，请重新登录", 401)
            keys(account)
        }
        backend.action("bootstrap") { call -> bootstrap(call.account) }
    }

    /** The code last sent to the account and not yet used. */
    fun code(account: String): String? = codes[account]

    fun signedIn(accessKey: String): String? = accessKeys[accessKey]

    /** Ends every access key, as their lifetime running out does; refresh keys stay. */
    fun expireAccessKeys() = accessKeys.clear()

    private fun keys(account: String): JSONObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessKeys[access] = account
        refreshKeys[refresh] = account
        return JSONObject().put("accessKey", access).put("refreshKey", refresh)
    }

    private fun bootstrap(account: String) = JSONObject()
        .put("account", JSONObject().put("id", account).put("name", account))
        .put("actions", JSONArray(availability.map { (id, available) -> JSONObject().put("id", id).put("available", available) }))
}
