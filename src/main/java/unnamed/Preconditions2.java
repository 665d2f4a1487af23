package unnamed;

public final class Preconditions2 {
  /**
   * Throws an IllegalArgumentException whose message is the four arguments joined together.
   */
  public static void failWithMessage(String  head, Object start, Object callback , Object state) {
    // Arguments are appended in order with no separator. A null argument appends "null", but a
    // null head throws NullPointerException.
    StringBuilder builder = new StringBuilder(head);
    builder.append(start);
    builder.append(callback);
    builder.append(state);
    String message = builder.toString();
    throw new IllegalArgumentException(message);
  }

  /**
   * Reports a failed precondition without throwing; the caller goes on with its fallback.
   */
  public static void reportFailure(String message) {
    AppFeatures.reportException(new IllegalArgumentException(message));
  }
}
