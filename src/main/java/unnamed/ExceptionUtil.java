/*
 * Throws an IllegalArgumentException whose message is msg followed by the value.
 */
package unnamed;

public final class ExceptionUtil {
  public static void throwIllegalArgument(String msg, Object value, Throwable t) {
    throw new IllegalArgumentException(new StringBuilder(msg).append(value).toString(), t);
  }
}
