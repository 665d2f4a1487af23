/*
 * Appends two values to the caller's builder and always throws a DateTimeException carrying the
 * resulting text.
 */
package unnamed;

import org.threeten.bp.DateTimeException;

public final class DateTimeErrors {
    public static void throwDateTimeException(StringBuilder builder, Object first, Object second) {
        builder.append(first);
        builder.append(second);
        String message = builder.toString();
        throw new DateTimeException(message);
    }
}
