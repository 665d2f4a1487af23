package unnamed;

/**
 * hash utils
 */
public final class FloatHashUtil {
    /**
     * Build hash
     *
     * @param f0 first
     * @param f1 second
     * @param f2 third
     * @param f3 fourth
     * @param f4 fifth
     * @return hash
     */
    public static int hashFloats(float f0, float f1, float f2, float f3, float f4) {
        // Argument order changes the result. Float.hashCode treats 0.0f and -0.0f as different and
        // all NaNs as equal.
        return 31 * (31 * (31 * (31 * Float.hashCode(f0) + Float.hashCode(f1)) + Float.hashCode(f2)) + Float.hashCode(f3)) + Float.hashCode(f4);
    }
}
