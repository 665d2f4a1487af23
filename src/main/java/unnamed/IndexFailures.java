/*
 * Always throws an IndexOutOfBoundsException whose message joins the prefix, index, separator,
 * size and suffix.
 */
package unnamed;

public final class IndexFailures {
   public static void fail(String msgPrefix, int index, Object separator, int size, Object suffix) {
      throw new IndexOutOfBoundsException(msgPrefix + index + separator + size + suffix);
   }
}
