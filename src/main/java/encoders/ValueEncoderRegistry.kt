/*
 * Pairs an encoder's text with the name registered for a value's exact class.
 */
package encoders

import encoded.EncodedValue
import encoding.ValueEncoder
import kotlin.reflect.KClass

/** The registered subclasses of a base class, each with the name it is encoded under. */
class ValueEncoderRegistry(
    private val baseClass: KClass<*>,
    private val subclasses: Map<KClass<*>, String>,
) {

    fun baseClass(): KClass<*> = baseClass

    /** The encoded value of a registered subclass, or null when the value's class is not registered. */
    fun encodedValueFor(encoder: ValueEncoder, value: Any): EncodedValue? {
        // Lookup is by exact runtime class, so a subclass of a registered class finds nothing, and
        // the encoder is never called then.
        val name = subclasses[value::class] ?: return null
        return EncodedValue(name, encoder.encode(value))
    }
}
