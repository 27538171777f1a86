/*
 * Throws the error for an unregistered subclass; returning Nothing lets callers place the call
 * where a value is expected.
 */
package encoders

import kotlin.reflect.KClass

object EncodingErrors {

    @JvmStatic
    fun failUnregisteredSubclass(name: String, baseClass: KClass<*>): Nothing {
        throw IllegalArgumentException(
            "Subclass '$name' is not registered for encoding as '${baseClass.qualifiedName}'"
        )
    }
}
