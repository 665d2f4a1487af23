/*
 * Always throws an IndexOutOfBoundsException whose message joins the prefix, index, separator and
 * size.
 */
package unnamed;

public final class IndexCheckers {
   public static void fail(String msgPrefix, int index, Object separator, int size) {
      throw new IndexOutOfBoundsException(msgPrefix + index + separator + size);
   }
}
