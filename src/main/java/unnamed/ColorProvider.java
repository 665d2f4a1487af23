/*
 * Supplies one int colour value to whoever holds the provider.
 */
package unnamed;

public interface ColorProvider {
    int getColor();
}
