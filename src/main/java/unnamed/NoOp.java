package unnamed;

/**
 * Has no fields, so it carries no state between calls.
 */
public final class NoOp {
    // Intentionally does nothing.
    public static void noOp(){}
}
