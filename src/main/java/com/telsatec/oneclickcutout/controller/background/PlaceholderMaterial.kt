package com.telsatec.oneclickcutout.controller.background

class PlaceholderMaterial(index: Int) : BaseMaterial(null) {

    private val placeholderKey: String = "placeholder_${index}"

    private val typeValue: Int = -1

    override fun getKey(): String {
        return placeholderKey
    }

    override fun getType(): Int {
        return typeValue
    }

    /**
     * Two placeholders are equal exactly when built from the same index, because the key comes
     * only from it.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PlaceholderMaterial) {
            getKey() == other.getKey()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return getKey().hashCode()
    }

}
