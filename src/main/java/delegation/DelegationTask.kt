/*
 * A Runnable that sets or clears the notification delegate according to the enabled flag, then
 * marks the work done through NotificationCallback's preferences flag.
 */
package delegation

import android.app.NotificationManager
import android.content.Context
import callbacks.NotificationCallback

/**
 * Sets the app's notification delegate to Google Play services when enabled, else clears a
 * delegate of that package, then tells the callback. Needs API 29.
 */
class DelegationTask(
    private val context: Context,
    private val enabled: Boolean,
    private val callback: NotificationCallback,
) : Runnable {

    override fun run() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (enabled) {
            // Enabling overwrites whatever delegate is already set.
            notificationManager.notificationDelegate = GMS_PACKAGE
        } else if (notificationManager.notificationDelegate == GMS_PACKAGE) {
            notificationManager.notificationDelegate = null
        }
        // Reached in every branch, so the flag is recorded even when nothing changed.
        callback.onComplete(context)
    }

    private companion object {
        const val GMS_PACKAGE = "com.google.android.gms"
    }
}
