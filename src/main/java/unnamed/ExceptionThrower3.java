/*
 * Throws an IllegalArgumentException whose message is prefix, first and second concatenated; it
 * never returns.
 */
package unnamed;

public final class ExceptionThrower3 {
    public static void save(String prefix, Object first, Object second) {
        throw new IllegalArgumentException((new StringBuilder(prefix)).append(first).append(second).toString());
    }
}
