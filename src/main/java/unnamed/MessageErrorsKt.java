/*
 * Throws an IllegalStateException whose message is str followed by obj's string form.
 */
package unnamed;

public final class MessageErrorsKt {
  public static void throwWithMessage(String str, Object obj) {
    StringBuilder sb = new StringBuilder(str);
    sb.append(obj);
    String string = sb.toString();
    throw new IllegalStateException(string);
  }
}
