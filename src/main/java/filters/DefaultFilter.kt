package filters

/** A plain holder of the filter's value. */
data class DefaultFilter(val value: Int)
