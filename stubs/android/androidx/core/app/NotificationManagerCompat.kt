// Stand-in for androidx.core.app.NotificationManagerCompat: only the members this app calls, over
// the platform API (android.app.NotificationManager). Own code written from its callers.
package androidx.core.app

import android.app.NotificationManager
import android.content.Context

class NotificationManagerCompat private constructor(private val manager: NotificationManager) {
    /** Whether the user lets this app post notifications at all (the app-level switch). */
    fun areNotificationsEnabled(): Boolean = manager.areNotificationsEnabled()

    companion object {
        @JvmStatic
        fun from(context: Context) = NotificationManagerCompat(
            checkNotNull(context.getSystemService(NotificationManager::class.java))
        )
    }
}
