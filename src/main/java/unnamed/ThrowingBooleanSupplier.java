/*
 * A boolean supplier whose getAsBoolean may throw any Throwable, checked or unchecked.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingBooleanSupplier {
    boolean getAsBoolean() throws Throwable;
}
