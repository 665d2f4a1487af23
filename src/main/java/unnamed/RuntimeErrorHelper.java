/*
 * Always throws RuntimeException with the message followed by the value's string form.
 */
package unnamed;

public final class RuntimeErrorHelper {

    public static void throwRuntime(String message, Object value) {

        throw new RuntimeException(new StringBuilder(message).append(value).toString());
    }

}
