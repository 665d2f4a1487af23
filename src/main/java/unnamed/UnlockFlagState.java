/*
 * Kotlin inline value class wrapping one long that packs two 32-bit ints. The static Impl methods
 * work on the raw long, while the instance methods delegate to them with the wrapped value, so
 * equality, hashing and text depend on the long alone.
 */
package unnamed;

import kotlin.jvm.JvmInline;

@JvmInline
public final class UnlockFlagState {
    public final long packedValue;

    public UnlockFlagState(long packedValue) {
        this.packedValue = packedValue;
    }

    public static final UnlockFlagState box(long packedValue) {
        return new UnlockFlagState(packedValue);
    }

    public static long constructorImpl(long packedValue) {
        return packedValue;
    }

    public static boolean equalsImpl(long packedValue, Object other) {
        if (!(other instanceof UnlockFlagState)) {
            return false;
        }
        // Any object that is not an UnlockFlagState, including a boxed Long with the same value,
        // is unequal.
        return packedValue == ((UnlockFlagState) other).unboxImpl();
    }

    public static final boolean equalsImpl0(long first, long second) {
        return first == second;
    }

    // Lower 32 bits of the packed value.
    public static final int getLowBits(long packedValue) {
        // Example: 0x1_FFFFFFFF masks to 0xFFFFFFFF, which the int cast turns into -1.
        return (int) (packedValue & 0xffffffffL);
    }

    // Upper 32 bits of the packed value.
    public static final int getHighBits(long packedValue) {
        // Arithmetic shift keeps the sign: -1L gives -1, while 0x1_FFFFFFFF gives 1.
        return (int) (packedValue >> 32);
    }

    public static int hashCodeImpl(long packedValue) {
        return Long.hashCode(packedValue);
    }

    public static String toStringImpl(long packedValue) {
        return "UnlockFlagState(packedValue=" + packedValue + ")";
    }

    @Override
    public boolean equals(Object other) {
        return equalsImpl(packedValue, other);
    }

    @Override
    public int hashCode() {
        return hashCodeImpl(packedValue);
    }

    public final long unboxImpl() {
        return packedValue;
    }

    @Override
    public String toString() {
        return toStringImpl(packedValue);
    }
}
