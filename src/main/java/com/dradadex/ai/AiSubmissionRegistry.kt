/*
 * Tracks in-flight submissions by key and routes job progress and terminal events to each
 * submission's feedback surface. A submission finishes once all its accepted jobs have ended,
 * reporting the last error recorded.
 */
package com.dradadex.ai

class AiSubmissionRegistry {
	class Submission(val key: String, val surface: AiFeedbackSurface) {
		val jobs = mutableSetOf<String>()
		var error: String? = null
	}

	private val pending = linkedMapOf<String, Submission>()

	val size: Int get() = pending.size

	fun contains(key: String): Boolean = pending.containsKey(key)

	/**
	 * Returns null when the key is already pending, so a duplicate submission is rejected rather
	 * than replaced.
	 */
	fun begin(key: String, surface: AiFeedbackSurface): Submission? {
		if (contains(key)) return null
		return Submission(key, surface).also {
			pending[key] = it
			surface.update("正在提交任务")
		}
	}

	fun accepted(task: Submission, jobs: Collection<String>) {
		// The identity check ignores a Submission that has already finished and is no longer
		// registered.
		if (pending[task.key] !== task) return
		task.jobs += jobs
		if (jobs.isNotEmpty()) task.surface.update("任务已提交")
	}

	fun progress(jobId: String, message: String) {
		pending.values.filter { jobId in it.jobs }.forEach { it.surface.update(message) }
	}

	fun terminal(jobId: String, error: String? = null) {
		for (task in pending.values.filter { jobId in it.jobs }.toList()) {
			task.jobs.remove(jobId)
			// Only non-null errors overwrite, so a later success does not clear an earlier job's
			// failure.
			if (error != null) task.error = error
			if (task.jobs.isEmpty()) finish(task, task.error)
		}
	}

	fun finish(task: Submission, error: String? = null) {
		if (pending[task.key] !== task) return
		pending.remove(task.key)
		task.surface.finish(error)
	}

	fun clear() {
		for (task in pending.values.toList()) finish(task)
	}
}
