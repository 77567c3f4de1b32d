/*
 * Part of the backend stand-in: the jobs it holds and the job.status action. A job is queued
 * when submitted, running at its first poll and ends at its second with its result or error.
 */
package com.dradadex.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Jobs(backend: BackendStandIn) {
    private class Job(val id: String, val account: String, val action: String, val work: () -> JSONObject) {
        var polls = 0
        var state: JSONObject = JSONObject().put("id", id).put("action", action).put("status", "queued")
    }

    private val jobs = ConcurrentHashMap<String, Job>()

    init {
        backend.action("job.status") { call ->
            val ids = call.payload.optJSONArray("jobIds") ?: JSONArray()
            JSONObject().put(
                "jobs",
                JSONArray((0 until ids.length()).mapNotNull { jobs[ids.optString(it)]?.takeIf { job -> job.account == call.account } }.map(::advance)),
            )
        }
    }

    /** Holds a job whose work runs when it ends; an ActionError from the work fails the job. */
    fun submit(account: String, action: String, work: () -> JSONObject): String {
        val job = Job(UUID.randomUUID().toString(), account, action, work)
        jobs[job.id] = job
        return job.id
    }

    private fun advance(job: Job): JSONObject = synchronized(job) {
        job.polls += 1
        val status = job.state.optString("status")
        if (status == "queued") {
            job.state.put("status", "running").put("progress", JSONObject().put("percent", 50))
        } else if (status == "running") {
            job.state.remove("progress")
            try {
                job.state.put("result", job.work()).put("status", "succeeded")
            } catch (error: BackendStandIn.ActionError) {
                job.state.put("error", error.message).put("status", "failed")
            }
        }
        JSONObject(job.state.toString())
    }
}
