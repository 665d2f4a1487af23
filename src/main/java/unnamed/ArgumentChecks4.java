package unnamed;

public final class ArgumentChecks4 {
  /**
   * Throws an {@link IllegalArgumentException} describing the two given sizes.
   *
   * @param detail1 text put before the sizes
   * @param width first width
   * @param height first height
   * @param expectedWidth second width
   * @param expectedHeight second height
   */
  public static void throwSizeMismatch(String detail1,
                                       int width,
                                       int height,
                                       int expectedWidth,
                                       int expectedHeight) {
    // detail1 is used as-is with no separator. For example "Sizes ", 3, 4, 5, 6 gives "Sizes 3x4
    // and 5x6 provided.". This method never returns normally.
    StringBuilder builder = new StringBuilder(detail1);
    builder.append(width);
    builder.append("x");
    builder.append(height);
    builder.append(" and ");
    builder.append(expectedWidth);
    builder.append("x");
    builder.append(expectedHeight);
    builder.append(" provided.");
    throw new IllegalArgumentException(builder.toString());
  }
}
