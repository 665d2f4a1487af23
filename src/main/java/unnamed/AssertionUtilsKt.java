/*
 * Throws an AssertionError whose text is the message followed by the three objects' string forms,
 * so ("x=", 1, 2, 3) gives "x=123".
 */
package unnamed;

public final class AssertionUtilsKt {
    public static void failWithMessage(String message, Object first, Object second, Object third) {
        throw new AssertionError(new StringBuilder(message).append(first).append(second).append(third).toString());
    }
}
