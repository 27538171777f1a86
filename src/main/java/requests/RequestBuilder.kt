/*
 * Carries a code, an enabled flag and a filter that is null until assigned.
 */
package requests

import filters.DefaultFilter

/** A plain holder of what the caller gives it. */
class RequestBuilder(val code: Int, val enabled: Boolean) {
    var filter: DefaultFilter? = null
}
