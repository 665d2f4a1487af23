/*
 * Bit tricks for powers of two; the constructor throws so the class can't be instantiated.
 */
package unnamed;

public final class PowerOfTwoUtils {
    public PowerOfTwoUtils() {
        throw new IllegalStateException("No instances!");
    }

    public static boolean isPowerOfTwo(final int x) {
        // Clearing the lowest set bit leaves zero only for a single bit, so 8 gives 8 & 7 = 0.
        // Zero also yields true.
        return (x & (x - 1)) == 0;
    }

    public static int nextPowerOfTwo(final int x) {
        // Example with x=5: 4 has 29 leading zeros, 32-29=3, so the result is 8. With x=8: 7 also
        // gives 8. With x=1: 0 has 32 leading zeros, so the result is 1.
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }
}
