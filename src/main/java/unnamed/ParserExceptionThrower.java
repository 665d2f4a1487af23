/*
 * Throws an ExoPlayer ParserException for a malformed container, with the given value appended to
 * the message.
 */
package unnamed;

import com.google.android.exoplayer2.ParserException;

public final class ParserExceptionThrower {
    public static void throwError(String errorMessage, int value) throws ParserException {
        // No separator is added: message "bad size " with value 7 becomes "bad size 7".
        StringBuilder sb = new StringBuilder(errorMessage);
        sb.append(value);
        String transformedMessage = sb.toString();
        throw ParserException.createForMalformedContainer(transformedMessage, null);
    }
}
