/*
 * Captures the application context into a companion property when the Application starts.
 */
package com.dradadex.ai

import android.app.Application
import android.content.Context

/** Keeps the application context available process-wide. */
class DradaDexApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        /**
         * Reading it before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
            private set
    }
}
