/*
 * Holds one static method whose empty body makes every call do nothing.
 */
package unnamed;

public final class NoOpHelper2 {
    public static final void noOp() {
    }
}
