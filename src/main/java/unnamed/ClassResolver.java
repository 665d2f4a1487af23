/*
 * A single-method contract that turns a class name into its Class object.
 */
package unnamed;

public interface ClassResolver {
    Class<?> resolveClass(String name);
}
