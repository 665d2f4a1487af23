package unnamed;

import kotlin.jvm.JvmInline;

/**
 * State of single sticker animation packed into a long
 */
@JvmInline
public final class StickerAnimationState {
    /**
     * Packed value
     */
    public final long packedValue;

    /**
     * State parts
     *
     * @param packedValue value
     */
    public StickerAnimationState(long packedValue) {
        this.packedValue = packedValue;
    }

    /**
     * Wraps a packed value
     */
    public static final StickerAnimationState box(long packedValue) {
        return new StickerAnimationState(packedValue);
    }

    public static long constructorImpl(long packedValue) {
        return packedValue;
    }

    public static boolean equalsImpl(long packedValue, Object other) {
        if (!(other instanceof StickerAnimationState)) {
            return false;
        }
        // Equality compares the whole long, so both the frame and the low half must match.
        return packedValue == ((StickerAnimationState) other).unbox();
    }

    public static final boolean equalsImpl0(long first, long second) {
        return first == second;
    }

    /**
     * If state is actually playing: lower 32 bits are non-zero
     *
     * @return result
     */
    public static final boolean isActive(long packedValue) {
        // Only the low 32 bits decide activity. A state with frame 5 and a low half of 0 is
        // inactive.
        return (int) (packedValue & 0xFFFF_FFFFL) != 0;
    }

    /**
     * Frame stored in the upper 32 bits
     */
    public static final int getFrame(long packedValue) {
        // The arithmetic shift keeps the sign, so a high half of 0xFFFFFFFF reads as frame -1. The
        // low half is dropped.
        return (int) (packedValue >> 32);
    }

    public static int hashCodeImpl(long packedValue) {
        // Equal packed values give equal hashes, which keeps this consistent with equalsImpl.
        return Long.hashCode(packedValue);
    }

    public static String toStringImpl(long packedValue) {
        return "StickerAnimationState(packedValue=" + packedValue + ')';
    }

    @Override
    public boolean equals(Object other) {
        return equalsImpl(packedValue, other);
    }

    @Override
    public int hashCode() {
        return hashCodeImpl(packedValue);
    }

    public final long unbox() {
        return packedValue;
    }

    @Override
    public String toString() {
        return toStringImpl(packedValue);
    }
}
