/*
 * Offers a static method that does nothing when called.
 */
package unnamed;

public final class Placeholder2 {
    public static void noOp() {}
}
