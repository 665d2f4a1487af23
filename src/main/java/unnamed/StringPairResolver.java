/*
 * Declares matching, combining and fallback resolution over pairs of strings.
 */
package unnamed;

public interface StringPairResolver {
    boolean matches(String key1, String key2);
    String combine(String key1, String key2);
    String resolve(String currentValue, String fallbackValue);
}
