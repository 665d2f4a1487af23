package unnamed;

/**
 * Raised by a default-argument bridge when it is reached through a super call, which this target cannot do.
 */
public final class SuperCallErrors {
    public static void unsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
