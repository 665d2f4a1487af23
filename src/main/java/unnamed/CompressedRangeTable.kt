/*
 * Maps an integer code to output on a ByteSink using two lookup tables stored as strings of 4-char
 * entries. writeRange first calls searchIndexTable, which uses bits 7 to 20 of the code to pick an
 * index entry. That entry bounds a run of value entries, and searchValueTable then searches that
 * run using the low 7 bits. The chosen value entry's second char decides what gets written. The
 * options are a slice of tag, a shifted code, one or two raw bytes, the code unchanged, or
 * nothing.
 */
package unnamed

internal class CompressedRangeTable(
    val indexData: String, val valueData: String, val tag: String
) {

    /**
     * Returns the offset of the entry in [valueData] whose key is the largest one
     * not above the low 7 bits of [value], searching entries [start] until [end].
     */
    fun searchValueTable(value: Int, start: Int, end: Int): Int {
        val valueToFind = value and 0x007f
        var min = start
        var max = end - 1
        while (min <= max) {
            val mid = (min + max) / 2
            // Each value entry's key is its first char, so entry mid starts at offset mid * 4.
            val valueAtMid = valueData[mid * 4].code
            if (valueToFind < valueAtMid) {
                max = mid - 1
            } else if (valueToFind > valueAtMid) {
                min = mid + 1
            } else {
                return mid * 4
            }
        }
        // With no exact match, min ends just past the largest smaller key, so min - 1 is the floor
        // entry. For example, keys 0, 10, 40 searched for 25 end with min 2 and return offset 4.
        return (min - 1) * 4
    }

    /**
     * Returns the offset of the entry in [indexData] whose key is the largest one
     * not above bits 7 to 20 of [value].
     */
    fun searchIndexTable(value: Int): Int {
        // For example, 0x1234 masks to 0x1200 and shifts to key 0x24.
        val valueToFind = (value and 0x1fff80) shr 7
        var min = 0
        var max = indexData.length / 4 - 1
        while (min <= max) {
            val mid = (min + max) / 2
            val valueAtMid = decodeCharPair(indexData, mid * 4)
            if (valueToFind < valueAtMid) {
                max = mid - 1
            } else if (valueToFind > valueAtMid) {
                min = mid + 1
            } else {
                return mid * 4
            }
        }
        return (min - 1) * 4
    }

    fun writeRange(c: Int, sink: ByteSink): Boolean {
        val indexIndex = searchIndexTable(c)
        // Chars 2 and 3 of the index entry give the first value entry of this block. The block
        // ends where the next index entry's block starts, or at the last value entry.
        val rangesStart = decodeCharPair(indexData, indexIndex + 2)
        val rangesEnd = if (indexIndex + 4 < indexData.length) decodeCharPair(
            indexData, indexIndex + 6
        ) else valueData.length / 4
        val rangesIndex = searchValueTable(c, rangesStart, rangesEnd)
        // The second char of the value entry selects the action.
        when (valueData[rangesIndex + 1].code) {
            in 0x00..0x3f -> {
                val writeValueIndex = decodeCharPair(valueData, rangesIndex + 2)
                // The selector char is also the length here. For example, selector 5 with start
                // 100 writes tag from 100 up to 105.
                val writeValueEnd = writeValueIndex + valueData[rangesIndex + 1].code
                sink.writeString(tag, writeValueIndex, writeValueEnd)
            }

            in 0x40..0x4f -> {
                // The offset is built from the low 4 bits of char 1 shifted 14, char 2 shifted 7,
                // and char 3. For example, chars 0x41, 0x02, 0x03 give 16643, which is subtracted
                // from c.
                val code = c - (((valueData[rangesIndex + 1].code and 0x0f) shl 14) or (valueData[rangesIndex + 2].code shl 7) or valueData[rangesIndex + 3].code)
                sink.writeUtf8Code(code)
            }

            in 0x50..0x5f -> {
                // This uses the same offset layout as above, but the offset is added to c.
                val code = c + (((valueData[rangesIndex + 1].code and 0x0f) shl 14) or (valueData[rangesIndex + 2].code shl 7) or valueData[rangesIndex + 3].code)
                sink.writeUtf8Code(code)
            }

            0x77 -> {
                // Nothing is written for this range
            }

            0x78 -> {
                sink.writeUtf8Code(c)
            }

            0x79 -> {
                sink.writeUtf8Code(c)
                // This is the only branch that returns false, after still writing c.
                return false
            }

            0x7a -> {
                sink.writeByte(valueData[rangesIndex + 2].code)
            }

            0x7b -> {
                // The 0x7b to 0x7f selectors choose whether bit 0x80 is set on each written byte.
                sink.writeByte(valueData[rangesIndex + 2].code or 0x80)
            }

            0x7c -> {
                sink.writeByte(valueData[rangesIndex + 2].code)
                sink.writeByte(valueData[rangesIndex + 3].code)
            }

            0x7d -> {
                sink.writeByte(valueData[rangesIndex + 2].code or 0x80)
                sink.writeByte(valueData[rangesIndex + 3].code)
            }

            0x7e -> {
                sink.writeByte(valueData[rangesIndex + 2].code)
                sink.writeByte(valueData[rangesIndex + 3].code or 0x80)
            }

            0x7f -> {
                sink.writeByte(valueData[rangesIndex + 2].code or 0x80)
                sink.writeByte(valueData[rangesIndex + 3].code or 0x80)
            }

            else -> {
                // Selectors 0x60 to 0x76 reach this branch and throw IllegalStateException.
                error("unexpected rangesIndex for $c")
            }
        }
        return true
    }
}
