/*
 * Appends object, then unexpectedName, to builder and always throws IllegalArgumentException
 * carrying the builder's full text.
 */
package unnamed;

public final class ErrorUtils {

    public static void throwWithMessage(
            StringBuilder builder,
            Object object,
            Object unexpectedName) {
        builder.append(object);
        builder.append(unexpectedName);
        throw new IllegalArgumentException(builder.toString());
    }

}
