package contracts

/** A type whose values can be encoded; it has no members of its own. */
interface Encodable
