/*
 * Wraps one long that stores two ints, first in the high half and second in the low half. The
 * static _impl methods work on the raw long, and the instance methods, box_impl and unbox_impl
 * convert between that long and the wrapper.
 */
package unnamed;

import kotlin.jvm.JvmInline;

@JvmInline
@Guarded
public final class PackedSize {

    public final long value;

    public PackedSize(long value) {
        this.value = value;
    }

    public static long constructor_impl(long value) {
        return value;
    }

    public static boolean equals_impl(long value, Object other) {
        // Only another PackedSize with the same long is equal; a bare Long is not.
        if (!(other instanceof PackedSize)) {
            return false;
        }
        return value == ((PackedSize) other).unbox_impl();
    }

    public static final boolean equals_impl0(long first, long second) {
        return first == second;
    }

    public static final int getFirst_impl(long $this) {
        // The arithmetic shift keeps the sign, so pack(-2, 0) gives back -2.
        return (int) ($this >> 32);
    }

    public static final int getSecond_impl(long $this) {
        // Casting the low 32 bits restores negatives: pack(1, -1) is 0x00000001FFFFFFFF and
        // returns -1.
        return (int) ($this & 0xffffffffL);
    }

    public static int hashCode_impl(long value) {
        return Long.hashCode(value);
    }

    public static String toString_impl(long value) {
        return "IntPair(value=" + value + ")";
    }

    @Override
    public boolean equals(Object other) {
        return equals_impl(value, other);
    }

    @Override
    public int hashCode() {
        return hashCode_impl(value);
    }

    @Override
    public String toString() {
        return toString_impl(value);
    }

    public final long unbox_impl() {
        return value;
    }

    // first goes into the high 32 bits, second into the low 32 bits
    public static long pack(int first, int second) {
        // Masking second stops its sign bits from overwriting first; pack(3, 5) gives
        // 0x0000000300000005.
        return constructor_impl(second & 0xffffffffL | (long) first << 32);
    }

    public static final PackedSize box_impl(long v) {
        return new PackedSize(v);
    }
}
