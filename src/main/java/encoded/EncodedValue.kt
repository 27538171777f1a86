package encoded

/** The encoded text of a value, with the name its subclass is registered under. */
data class EncodedValue(val name: String, val text: String)
