/*
 * Throws IllegalArgumentException whose message joins the method text and four values without
 * separators.
 */
package unnamed;

public final class ArgumentErrors2 {
   public static void throwIllegalArgument(String method, int param1, Object param2, int param3, Object param4) {
      throw new IllegalArgumentException(new StringBuilder(method).append(param1).append(param2).append(param3).append(param4).toString());
   }
}
