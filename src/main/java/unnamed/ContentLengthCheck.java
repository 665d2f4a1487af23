/*
 * Throws an IOException whose message reports both the declared content length and the counted
 * stream length.
 */
package unnamed;

import java.io.IOException;

public final class ContentLengthCheck {
  public static void throwLengthMismatch(long expected, int actual) throws IOException {
    throw new IOException(
        "Content-Length (" + expected + ") and stream length (" + actual + ") disagree");
  }
}
