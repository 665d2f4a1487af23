/*
 * Single-method contract for defining a named package in a given ClassLoader.
 */
package unnamed;

public interface PackageResolver {
    Package definePackage(ClassLoader classLoader, String pkg);
}
