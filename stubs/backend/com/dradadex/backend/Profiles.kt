/*
 * Part of the backend stand-in: each account's profile, credits, VIP membership and orders, with
 * the profile, membership, profile.orders (paged) and membership.mockPay actions. Billing is a
 * stand-in that takes no money: mockPay records the order as unpaid and credits nothing; only
 * test code may set [paid] to have orders paid.
 */
package com.dradadex.backend

import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Profiles(backend: BackendStandIn) {
    private class Plan(val id: String, val title: String, val price: Int, val credits: Int, val vipDays: Long)

    private class Member {
        var credits = 0
        var vipUntil: Instant? = null
        val orders = ArrayList<JSONObject>()
    }

    /** Prices in cents (CNY). */
    private val plans = listOf(
        Plan("credits_basic", "基础积分包", 600, 100, 0),
        Plan("credits_plus", "进阶积分包", 2800, 500, 0),
        Plan("vip_month", "VIP 月度会员", 3000, 300, 30),
    )
    private val members = ConcurrentHashMap<String, Member>()

    /** Billing answers unpaid unless test code sets this. */
    @Volatile var paid = false

    init {
        backend.action("profile") { call ->
            snapshot(call.account).put("account", JSONObject().put("id", call.account).put("name", call.account))
        }
        backend.action("membership") { call -> snapshot(call.account) }
        backend.action("membership.mockPay") { call ->
            val order = order(call.account, call.payload.optString("planId"))
            snapshot(call.account).put("order", order)
        }
        backend.action("profile.orders") { call ->
            val page = call.payload.optInt("page", 1).coerceAtLeast(1)
            val size = call.payload.optInt("pageSize", 20).coerceIn(1, 100)
            val status = call.payload.optString("status")
            val query = call.payload.optString("query").trim().lowercase()
            val member = member(call.account)
            val matches = synchronized(member) { member.orders.toList() }.filter {
                (status.isEmpty() || it.optString("status") == status) &&
                    (query.isEmpty() || it.optString("id").lowercase().contains(query))
            }
            JSONObject()
                .put("orders", JSONArray(matches.drop((page - 1) * size).take(size)))
                .put("page", page).put("pageSize", size).put("total", matches.size)
                .put("hasMore", page * size < matches.size)
        }
    }

    /** Records an order for the plan, newest first, as membership.mockPay does. */
    fun order(account: String, planId: String): JSONObject {
        val plan = plans.firstOrNull { it.id == planId } ?: throw BackendStandIn.ActionError("套餐不存在")
        val member = member(account)
        val now = Instant.now()
        val order = JSONObject()
            .put("id", "DD" + UUID.randomUUID().toString().replace("-", "").take(12).uppercase())
            .put("planId", plan.id).put("title", plan.title).put("amount", plan.price).put("currency", "CNY")
            .put("credits", plan.credits).put("status", if (paid) "paid" else "unpaid")
            .put("createdAt", now.toString()).put("updatedAt", now.toString())
        synchronized(member) {
            if (paid) {
                order.put("paidAt", now.toString())
                member.credits += plan.credits
                if (plan.vipDays > 0) member.vipUntil = maxOf(now, member.vipUntil ?: now).plus(Duration.ofDays(plan.vipDays))
            }
            member.orders.add(0, order)
        }
        return order
    }

    private fun member(account: String) = members.getOrPut(account) { Member() }

    /** The membership snapshot: billing (credits, plans), vipMembership and the latest orders. */
    private fun snapshot(account: String): JSONObject {
        val member = member(account)
        return synchronized(member) {
            val until = member.vipUntil
            JSONObject()
                .put("billing", JSONObject().put("credits", member.credits).put("currency", "CNY").put(
                    "plans",
                    JSONArray(plans.map { JSONObject().put("id", it.id).put("title", it.title).put("price", it.price).put("credits", it.credits).put("vipDays", it.vipDays) }),
                ))
                .put("vipMembership", JSONObject().put("active", until != null && until.isAfter(Instant.now())).put("expiresAt", until?.toString() ?: ""))
                .put("orders", JSONArray(member.orders.take(5)))
        }
    }
}
