/*
 * Helper that throws a NullPointerException carrying the given message and never returns normally.
 */
package unnamed;

public final class NullChecks {
    public static void throwNullException(String str) {
        throw new NullPointerException(str);
    }
}
