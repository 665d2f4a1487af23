package unnamed;

import com.google.android.exoplayer2.ParserException;

/** A static helper class for throwing {@link ParserException}s. */
public final class ParserHelper {

  /** Throws a {@link ParserException} with the given message. */
  public static void throwParserError(String message) throws ParserException {
    // Always throws. Callers still need their own return or throw after the call for flow
    // analysis.
    throw ParserException.createForMalformedContainer(message, null);
  }
}
