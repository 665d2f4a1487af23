/*
 * Appends both objects to msg with no separator, then throws the result as an AssertionError, so
 * the method never returns normally.
 */
package unnamed;

public final class Asserts {
  public static void failWithMessage(String msg, Object one, Object two) {
    StringBuilder sb = new StringBuilder(msg);
    sb.append(one);
    sb.append(two);
    msg = sb.toString();
    throw new AssertionError(msg);
  }
}
