/*
 * Throws IllegalArgumentException with message.toString() as its text; a null message raises
 * NullPointerException instead.
 */
package unnamed;

public final class ArgumentChecks2 {

    public static void fail(Object message) {
        throw new IllegalArgumentException(message.toString());
    }
}
