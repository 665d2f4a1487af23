/*
 * Throws IllegalStateException whose message concatenates three values, with nulls printed as
 * "null".
 */
package unnamed;

public final class IllegalStateThrower {
    public static void throwIllegalState(Object first, Object second, Object third) {
        throw new IllegalStateException("" + first + second + third);
    }
}
