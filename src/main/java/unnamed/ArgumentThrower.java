/*
 * Two helpers that never return normally: each appends an int, and optionally an object, to a
 * prefix and throws IllegalArgumentException.
 */
package unnamed;

public final class ArgumentThrower {
    public static void fail(String str, int number, Object obj) {
        StringBuilder msg = new StringBuilder(str);
        throw new IllegalArgumentException(msg.append(number).append(obj).toString());
    }

   public static void fail(String msgPrefix, int value) {
      String str = msgPrefix + value;
      throw new IllegalArgumentException(str);
   }
}
