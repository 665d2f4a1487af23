package unnamed;

/**
 * Null checks for provided values.
 */
public final class Checks4 {
    private Checks4() {
    }

    /** Returns {@code reference}, or throws a NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
