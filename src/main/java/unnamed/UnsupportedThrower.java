/*
 * Always throws UnsupportedOperationException, with a message made of prefix followed by value.
 */
package unnamed;

public final class UnsupportedThrower {
    public static void fail(String prefix, Object value) {
        throw new UnsupportedOperationException(prefix + value);
    }
}
