/*
 * Throws IllegalStateException naming the character that broke a percent escape, so a call to it
 * never returns normally.
 */
package unnamed;

public final class PercentEncoding {
   public static void throwBadEscape(int c) {
      throw new IllegalStateException("Invalid percent-encoded string: bad character '" + (char) c
            + "' in escape sequence.");
   }
}
