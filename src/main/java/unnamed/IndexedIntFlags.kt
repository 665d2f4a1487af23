/*
 * Stores up to ten int slots alongside a bitmask that records which slots were written since
 * construction or the last clear. Writers go through setValue, which sets both the value and its
 * bit. The typed readers check the bit and return a fallback when the slot was never written.
 */
package unnamed

class IndexedIntFlags {

    /**
     * Bit i is set exactly when slot i has been written by setValue since the last clear.
     */
    private var mFlags: Int = 0
    private val mValues: IntArray = IntArray(SLOT_COUNT)

    fun clear() {
        mFlags = 0
        mValues.fill(0)
    }

    /**
     * Reads the raw slot with no presence check, so an unwritten slot reads 0; an index outside
     * 0..9 throws.
     */
    fun getValue(index: Int): Int {
        return mValues[index]
    }

    /**
     * Slot 2 read as a boolean: true only when the stored value is exactly 1, so 2 or -1 read as
     * false.
     */
    fun getBooleanOr(default: Boolean): Boolean {
        return if (has(INDEX_2)) mValues[INDEX_2] == 1 else default
    }

    fun getIndex1(): Int {
        return if (has(INDEX_1)) mValues[INDEX_1] else -1
    }

    fun getIndex4OrMax(): Int {
        return if (has(INDEX_4)) mValues[INDEX_4] else DEFAULT_VALUE_MASK
    }

    fun getIndex3OrMax(): Int {
        return if (has(INDEX_3)) mValues[INDEX_3] else Int.MAX_VALUE
    }

    fun getIndex5OrDefault(default: Int): Int {
        return if (has(INDEX_5)) mValues[INDEX_5] else default
    }

    fun getIndex6OrDefault(default: Int): Int {
        return if (has(INDEX_6)) mValues[INDEX_6] else default
    }

    fun has(bitIndex: Int): Boolean {
        return (mFlags and (1 shl bitIndex)) != 0
    }

    /**
     * Copies only the slots set in other, overwriting this object's values there; slots unset in
     * other keep their current value and presence bit.
     */
    fun putAll(other: IndexedIntFlags) {
        for (slot in 0 until SLOT_COUNT) {
            if (other.has(slot)) {
                setValue(slot, other.getValue(slot))
            }
        }
    }

    /**
     * An index outside 0..9 is ignored without error; returning this lets calls be chained.
     */
    fun setValue(index: Int, value: Int): IndexedIntFlags {
        if (index in 0 until mValues.size) {
            mFlags = mFlags or (1 shl index)
            mValues[index] = value
        }
        return this
    }

    companion object {
        const val SLOT_COUNT = 10
        const val INDEX_1 = 1
        const val INDEX_2 = 2
        const val INDEX_3 = 3
        const val INDEX_4 = 4
        const val INDEX_5 = 5
        const val INDEX_6 = 6
        const val DEFAULT_VALUE_MASK = 0xFFFF
    }

    fun countSet(): Int {
        return Integer.bitCount(mFlags)
    }
}
