/*
 * Throws a NumberFormatException whose message is prefix followed by first and second. A null
 * prefix makes the StringBuilder constructor throw NullPointerException instead.
 */
package unnamed;

public final class NumberFormatErrors {

    public static void throwNumberFormat(String prefix, Object first, Object second) {
        String message = new StringBuilder(prefix).append(first).append(second).toString();
        throw new NumberFormatException(message);
    }
}
