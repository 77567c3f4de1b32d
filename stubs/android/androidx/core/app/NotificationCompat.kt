// Stand-in for androidx.core.app.NotificationCompat: only the members this app calls, over the
// platform API (android.app.Notification.Builder). Own code written from its callers.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

object NotificationCompat {
    const val CATEGORY_MESSAGE: String = Notification.CATEGORY_MESSAGE
    const val VISIBILITY_PRIVATE: Int = Notification.VISIBILITY_PRIVATE

    /** A notification for [channelId]; each setter hands its value to the platform builder. */
    class Builder(context: Context, channelId: String) {
        private val platform = Notification.Builder(context, channelId)

        fun setSmallIcon(icon: Int) = apply { platform.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?) = apply { platform.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { platform.setContentText(text) }
        fun setStyle(style: BigTextStyle?) = apply { platform.setStyle(style?.platform) }
        fun setContentIntent(intent: PendingIntent?) = apply { platform.setContentIntent(intent) }
        fun setAutoCancel(autoCancel: Boolean) = apply { platform.setAutoCancel(autoCancel) }
        fun setCategory(category: String?) = apply { platform.setCategory(category) }
        fun setVisibility(visibility: Int) = apply { platform.setVisibility(visibility) }
        fun build(): Notification = platform.build()
    }

    /** Expanded text shown when the notification is opened. */
    class BigTextStyle {
        internal val platform = Notification.BigTextStyle()

        fun bigText(text: CharSequence?) = apply { platform.bigText(text) }
    }
}
