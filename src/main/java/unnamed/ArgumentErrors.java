/*
 * Throws an IllegalArgumentException whose message is the given text followed directly by the
 * index.
 */
package unnamed;

public final class ArgumentErrors {
    public static void fail(String message, int index) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(index);
        throw new IllegalArgumentException(sb.toString());
    }
}
