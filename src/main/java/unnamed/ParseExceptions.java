/*
 * Throws a FastParser.ParseException whose message is the text followed by errorChar cast to a
 * char.
 */
package unnamed;

import com.google.android.gms.common.server.response.FastParser;

public final class ParseExceptions {
    public static void throwParseError(final String message, final int errorChar) throws FastParser.ParseException {
        throw new FastParser.ParseException(message + (char) errorChar);
    }
}
