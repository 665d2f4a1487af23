package unnamed;

/**
 * Helper methods for throwing exceptions.
 */
public final class IllegalArgumentThrower2 {

    /**
     * Throws an IllegalArgumentException with the joined message.
     */
    public static void throwIllegalArgument(String message1, Object message2, int code) {
        // code is appended as a single character, not as a number. For example, 46 appends '.'.
        throw new IllegalArgumentException(new StringBuilder(message1).append(message2).append((char) code).toString());
    }
}
