/*
 * Appends an integer to a message prefix; the value is the first parameter.
 */
package formats

object MessageFormats {

    /** The prefix followed by the value: concat(-1, "negative size: ") is "negative size: -1". */
    @JvmStatic
    fun concat(value: Int, prefix: String): String = prefix + value
}
