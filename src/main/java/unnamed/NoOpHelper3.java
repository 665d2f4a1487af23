package unnamed;

/**
 * Holder of an empty method.
 */
public final class NoOpHelper3 {
    /**
     * Has no side effects, so calling it any number of times changes nothing.
     */
    public static void doNothing() {
        // intentionally empty
    }
}
