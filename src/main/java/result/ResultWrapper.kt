/*
 * A sealed success-or-failure type; the failure, typed Nothing, fits any ResultWrapper<T> through
 * covariance.
 */
package result

/** The outcome of a piece of work: a value or the error that ended it. */
sealed class ResultWrapper<out T>

data class ResultSuccess<out T>(val value: T) : ResultWrapper<T>()

data class ResultFailure(val error: Throwable) : ResultWrapper<Nothing>()
