/*
 * Formats a message with String.format and throws it as an ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class IndexErrors2 {
   public static void throwOutOfBounds(String format, Object[] args) {
      String result = String.format(format, args);
      throw new ArrayIndexOutOfBoundsException(result);
   }
}
