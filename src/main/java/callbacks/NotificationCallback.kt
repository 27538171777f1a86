/*
 * Sets proxy_notification_initialized to true in the app's default preferences; apply queues the
 * disk write rather than waiting for it.
 */
package callbacks

import android.content.Context
import app.util.AppHelpers

/** Records that the notification delegation has been set up, so that it runs only once. */
class NotificationCallback {

    fun onComplete(context: Context) {
        AppHelpers.getPreferences(context).edit()
            .putBoolean("proxy_notification_initialized", true)
            .apply()
    }
}
