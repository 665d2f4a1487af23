/*
 * Throws an IllegalArgumentException whose message joins all four arguments with no separators.
 */
package unnamed;

public final class ErrorThrower {

    public static void fail(String msg, int number, Object first, Object second) {
        throw new IllegalArgumentException(msg + number + first + second);
    }
}
