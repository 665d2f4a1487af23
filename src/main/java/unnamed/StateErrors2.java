package unnamed;

public final class StateErrors2 {

    /**
     * Format the [format] with [args] and throw an [IllegalStateException].
     */
    public static void throwFormatted(String format, Object[] args) {
        // Never returns normally. A bad format throws from String.format instead.
        String message = String.format(format, args);
        throw new IllegalStateException(message);
    }
}
