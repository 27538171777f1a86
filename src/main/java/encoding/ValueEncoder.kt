/*
 * A fun interface, so a Kotlin lambda can serve as the encoder.
 */
package encoding

/** Turns a value into its encoded text; the caller hands it in. */
fun interface ValueEncoder {
    fun encode(value: Any): String
}
