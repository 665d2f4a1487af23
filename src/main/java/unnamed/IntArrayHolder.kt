/*
 * Wraps a UIntArray of unsigned values in a class.
 */
package unnamed

/**
 * UIntArray is an experimental unsigned type.
 */
@OptIn(ExperimentalUnsignedTypes::class)
class IntArrayHolder(val values: UIntArray)
