/*
 * Static helpers: placeholder formatting, the preferences file that NotificationCallback flags,
 * and a success result wrapped straight from a value.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import result.ResultSuccess
import result.ResultWrapper

object AppHelpers {

    /** Fills each %s of the template with the next argument; "%s (%s)", "index", 3 gives "index (3)". */
    @JvmStatic
    fun formatMessage(template: String, vararg args: Any?): String {
        val builder = StringBuilder()
        var start = 0
        for (arg in args) {
            // With no %s left, the remaining arguments are dropped: "n=%s" with 1, 2 gives "n=1".
            val placeholder = template.indexOf("%s", start)
            if (placeholder == -1) {
                break
            }
            builder.append(template, start, placeholder).append(arg)
            // Moves past the two characters of %s.
            start = placeholder + 2
        }
        // Placeholders without an argument stay literal: "%s-%s" with "a" gives "a-%s".
        return builder.append(template, start, template.length).toString()
    }

    /** The app's default SharedPreferences. */
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /** An already completed result holding the value. */
    @JvmStatic
    fun <T> completed(value: T): ResultWrapper<T> = ResultSuccess(value)
}
