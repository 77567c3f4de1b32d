/*
 * Copies billing, membership and order data from a result into the bootstrap JSON. It then
 * rebuilds localEvents so that each order appears once as a "profile.orders" event. Earlier events
 * of that action or of "membership.mockPay" are dropped, and all other events are kept after the
 * new ones. When the result has no orders array, only billing and membership are copied.
 */
package com.dradadex.ai

import org.json.JSONArray
import org.json.JSONObject

object MembershipSnapshot {
    fun mergeInto(bootstrap: JSONObject, result: JSONObject) {
        result.optJSONObject("billing")?.let { bootstrap.put("billing", it) }
        result.optJSONObject("vipMembership")?.let { bootstrap.put("vipMembership", it) }
        val orders = result.optJSONArray("orders") ?: return
        bootstrap.put("orders", orders)
        val events = JSONArray()
        repeat(orders.length()) { index ->
            val order = orders.optJSONObject(index) ?: return@repeat
            // Works on a copy, so the entry in "orders" keeps its refunded or expired status while
            // the event shows canceled.
            val displayOrder = JSONObject(order.toString()).apply {
                if (optString("status") in setOf("refunded", "expired")) put("status", "canceled")
            }
            events.put(JSONObject()
                .put("id", order.optString("id"))
                .put("action", "profile.orders")
                .put("payload", displayOrder)
                .put("result", JSONObject())
                .put("createdAt", order.optString("paidAt").ifBlank { order.optString("updatedAt").ifBlank { order.optString("createdAt") } }))
        }
        val existing = bootstrap.optJSONArray("localEvents") ?: JSONArray()
        repeat(existing.length()) { index ->
            val event = existing.optJSONObject(index) ?: return@repeat
            if (event.optString("action") !in setOf("profile.orders", "membership.mockPay")) events.put(event)
        }
        bootstrap.put("localEvents", events)
    }
}
