/*
 * Generates pseudo-random values with a xorshift generator over four 32-bit state words. Each
 * method advances the words by one step: the new last word mixes the first and last, and the other
 * words shift down one place. The methods differ only in how they shape that word: into a 31-bit
 * value, a scaled range, single bits or bytes. nextBoolean keeps leftover bits in bitBuffer
 * between calls.
 */
package unnamed

import kotlin.random.Random

class XorShiftRandom(seed: Int = Random.nextInt()) {
    var state0 = 0
    var state1 = 0
    var state2 = 0
    var state3 = 0 // 128 bit state
    /**
     * bitMask marks the bitBuffer bit last used by nextBoolean. Starting at 1 forces the first
     * call to refill the buffer.
     */
    var bitBuffer = 0
    var bitMask = 1


    init {
        setSeed(seed)
    }

    fun nextInt(): Int {
        val a = state0
        val b = state1
        val c = state2
        val d = state3
        val r = d xor (d ushr 19) xor (a xor (a shl 11) xor ((a xor (a shl 11)) ushr 8))
        state0 = b
        state1 = c
        state2 = d
        state3 = r
        val x = r and 0x7FFFFFFF
        // Drawing again when all 31 bits are set keeps the result in 0 until Int.MAX_VALUE.
        if (x == 0x7FFFFFFF) return nextInt()
        return x
    }

    fun nextIntBelow(upperBound: Int): Int {
        require(upperBound >= 0) { "upperBound must be >=0" }

        val a = state0
        val b = state1
        val c = state2
        val d = state3
        state2 = d
        var f = d xor (d ushr 19)
        state0 = b
        state1 = c
        val t = a xor (a shl 11)
        state3 = t xor (t ushr 8)
        // Kotlin's infix xor and `and` have the same precedence and group from the left, so the
        // word is combined first and then masked to 31 bits.
        f = f xor state3 and 0x7FFFFFFF
        // A value f in [0, 2^31) times 1/2^31 lies in [0, 1). For example, f = 2^30 with
        // upperBound 10 gives 5. The result lies in [0, upperBound), and is 0 when upperBound is
        // 0.
        return (INV_INT_RANGE * f * upperBound).toInt()
    }

    fun nextIntInRange(min: Int, max: Int): Int {
        val a = state0
        val b = state1
        val c = state2
        val d = state3
        val range = max - min
        val t = a xor (a shl 11)
        state0 = b
        state1 = c
        state2 = d
        state3 = t xor (t ushr 8)
        // a negative range means max - min overflowed, so the wider unsigned scale is used
        val r = if (range < 0) {
            (INV_UINT_RANGE * (d xor (d ushr 19) xor state3).toUInt().toDouble() * (max.toLong() - min)).toLong().toInt()
        } else {
            (INV_INT_RANGE * ((d ushr 19) xor d xor state3 and 0x7FFFFFFF) * range).toInt()
        }
        // max is exclusive: min 5 and max 10 give 5..9. For min Int.MIN_VALUE and max
        // Int.MAX_VALUE, r can reach almost 2^32. toInt wraps it, and adding min brings it back
        // into range.
        return min + r
    }

    fun nextBoolean(): Boolean {
        if (bitMask == 1) {
            val a = state0
            val b = state1
            val c = state2
            val d = state3
            state2 = d
            val t = d xor (d ushr 19)
            state0 = b
            state1 = c
            val t2 = a xor (a shl 11)
            state3 = t2 xor (t2 ushr 8)
            bitBuffer = state3 xor t
            bitMask = Int.MIN_VALUE
            // Returns true when the top bit is clear.
            return bitBuffer and Int.MIN_VALUE == 0
        } else {
            // Walks from bit 31 down to bit 0. After 31 shifts the mask is 1, so the next call
            // refills.
            bitMask = bitMask ushr 1
            return bitBuffer and bitMask == 0
        }
    }

    fun nextBytes(bytes: ByteArray) {
        var a = state0
        var b = state1
        var c = state2
        var d = state3
        // The loop runs only while four bytes fit and writes each word little-endian. For size 10,
        // bytes 0 to 7 come from the loop. Bytes 8 and 9 come from the low half of one more word.
        val len = bytes.size - 3
        var i = 0
        var r: Int
        var t: Int
        while (i < len) {
            r = d xor (d ushr 19) xor (a xor (a shl 11) xor ((a xor (a shl 11)) ushr 8))
            bytes[i] = r.toByte()
            bytes[i + 1] = (r ushr 8).toByte()
            bytes[i + 2] = (r ushr 16).toByte()
            bytes[i + 3] = (r ushr 24).toByte()

            i += 4
            t = d
            d = r
            a = b
            b = c
            c = t
        }
        if (i < bytes.size) {
            r = d xor (d ushr 19) xor (a xor (a shl 11) xor ((a xor (a shl 11)) ushr 8))
            bytes[i++] = r.toByte()
            if (i < bytes.size) {
                bytes[i++] = (r ushr 8).toByte()
                if (i < bytes.size) {
                    bytes[i++] = (r ushr 16).toByte()
                    if (i < bytes.size) {
                        bytes[i] = (r ushr 24).toByte()
                    }
                }
            }
            t = d
            d = r
            a = b
            b = c
            c = t
        }
        // The state is kept in locals during the loop and written back once here.
        state0 = a
        state1 = b
        state2 = c
        state3 = d
    }

    fun nextDouble(): Double {
        val a = state0
        val b = state1
        val c = state2
        val d = state3
        state2 = d
        val f = d xor (d ushr 19)
        state0 = b
        state1 = c
        val t = a xor (a shl 11)
        state3 = t xor (t ushr 8)
        // 31 random bits scaled into [0, 1).
        return (f xor state3 and 0x7FFFFFFF) * INV_INT_RANGE
    }

    fun nextBits(): Int {
        val a = state0
        val b = state1
        val c = state2
        val d = state3
        state2 = d
        val f = d xor (d ushr 19)
        state0 = b
        state1 = c
        val t = a xor (a shl 11)
        state3 = t xor (t ushr 8)
        // Unlike nextInt, this can return 0x7FFFFFFF.
        return f xor state3 and 0x7FFFFFFF
    }


    fun nextRawInt(): Int {
        val a = state0
        val b = state1
        val c = state2
        val d = state3
        state2 = d
        val f = d xor (d ushr 19)
        state0 = b
        state1 = c
        val t = a xor (a shl 11)
        state3 = t xor (t ushr 8)
        // Returns all 32 bits, so the result may be negative.
        return f xor state3
    }

    /**
     * Only the first word takes the seed; the other three are reset to fixed constants. bitBuffer
     * and bitMask are left alone, so boolean bits still pending are served after reseeding.
     */
    fun setSeed(seed: Int) {
        state0 = seed
        state1 = DEFAULT_STATE_1
        state2 = DEFAULT_STATE_2
        state3 = DEFAULT_STATE_3
    }

    companion object {
        /**
         * Equals 1/2^31, mapping 31-bit values into [0, 1).
         */
        const val INV_INT_RANGE = 1.0 / (Int.MAX_VALUE.toDouble() + 1.0)
        const val DEFAULT_STATE_1 = 842502087
        const val DEFAULT_STATE_2 = -715159705
        const val DEFAULT_STATE_3 = 273326509
        @JvmField
        val INV_UINT_RANGE = 1.0 / (UInt.MAX_VALUE.toDouble() + 1.0)

    }
}
