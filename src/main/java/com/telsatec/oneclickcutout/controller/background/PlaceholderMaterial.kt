/*
 * Stands in for an empty slot by index: key is "placeholder_" plus the index, type is always -1,
 * and equality and hash use key alone, so two placeholders with the same index are equal.
 */
package com.telsatec.oneclickcutout.controller.background

class PlaceholderMaterial(index: Int) : BaseMaterial() {

    private val placeholderKey: String = "placeholder_${index}"

    private val typeValue: Int = -1

    override val key: String
        get() {
            return placeholderKey
        }

    override val type: Int
        get() {
            return typeValue
        }

    override fun equals(other: Any?): Boolean {
        return if (other is PlaceholderMaterial) {
            key == other.key
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

}
