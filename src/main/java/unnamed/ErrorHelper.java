/*
 * Always throws IllegalArgumentException whose message is errorMessage followed by the four
 * values, with no separators.
 */
package unnamed;

public final class ErrorHelper {

    public static void throwWithValues(String errorMessage, Object value1, Object value2, Object value3, Object value4) {

        throw new IllegalArgumentException(new StringBuilder(errorMessage).append(value1).append(value2).append(value3).append(value4).toString());
    }

}
