package unnamed;

public final class ValueErrors {

  /**
   * Builds an IllegalStateException with the given prefix concatenated with the string form
   * of the given value and a closing quote, and throws it.
   */
  public static void throwWithValue(
      String prefix,
      Object value) {
    // A null value is appended as "null". This method always throws.
    StringBuilder b = new StringBuilder(prefix);
    b.append(value);
    b.append('\'');
    throw new IllegalStateException(b.toString().toString());
  }
}
