/*
 * Receives progress messages and a finish call where a null error means success.
 */
package com.dradadex.ai

interface AiFeedbackSurface {
	fun update(message: String)

	fun finish(error: String? = null)
}
