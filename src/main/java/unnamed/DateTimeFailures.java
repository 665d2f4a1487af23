/*
 * Always throws a DateTimeException whose message is the prefix directly followed by the value.
 */
package unnamed;

import org.threeten.bp.DateTimeException;

public final class DateTimeFailures {
    public static void throwDateTimeError(String prefix, Object value) {
        throw new DateTimeException(prefix + value);
    }
}
