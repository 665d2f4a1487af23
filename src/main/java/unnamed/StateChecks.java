/*
 * Throws an IllegalStateException with no message on every call.
 */
package unnamed;

public final class StateChecks {

    public static void fail() {
        throw new IllegalStateException();
    }
}
