package unnamed;

/**
 * A 2D point packed in a long: x float bits in the high 32 bits, y float bits in the low 32 bits
 * (the layout FaceGeometry.pack writes). The static methods work on the raw long; an instance boxes
 * one point where a nullable point is needed.
 */
public final class LongUtils {
    private final long value;

    private LongUtils(long value) {
        this.value = value;
    }

    public long value() {
        return value;
    }

    public static LongUtils box(long packed) {
        return new LongUtils(packed);
    }

    public static long of(long packed) {
        return packed;
    }

    public static float x(long packed) {
        return Float.intBitsToFloat((int)(packed >> 32));
    }

    public static float y(long packed) {
        return Float.intBitsToFloat((int)(packed & 4294967295L));
    }

    public static float xOf(long packed) {
        return x(packed);
    }

    public static float yOf(long packed) {
        return y(packed);
    }

    private static long pack(float x, float y) {
        return ((long)Float.floatToRawIntBits(x)) << 32 | (Float.floatToRawIntBits(y) & 4294967295L);
    }

    public static long plus(long a, long b) {
        return pack(x(a) + x(b), y(a) + y(b));
    }

    public static long add(long a, long b) {
        return plus(a, b);
    }

    public static long minus(long a, long b) {
        return pack(x(a) - x(b), y(a) - y(b));
    }

    public static long subtract(long a, long b) {
        return minus(a, b);
    }

    public static long scale(long packed, float factor) {
        return pack(x(packed) * factor, y(packed) * factor);
    }

    public static long multiply(long packed, float factor) {
        return scale(packed, factor);
    }

    public static long divide(long packed, float divisor) {
        return pack(x(packed) / divisor, y(packed) / divisor);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongUtils && ((LongUtils)other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return "(" + x(value) + ", " + y(value) + ")";
    }
}
