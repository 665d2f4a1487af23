package unnamed;

/**
 * Helper methods for throwing exceptions.
 */
public final class ThrowHelper2 {

    /**
     * Throws a RuntimeException with the joined message and the given cause.
     */
    public static void throwWithMessage(String message, Object param1, Object param2, Throwable e) {
        // The parts are joined with no separator, and a null param prints as "null".
        throw new RuntimeException(new StringBuilder(message).append(param1).append(param2).toString(), e);
    }
}
