/*
 * Throws ArrayIndexOutOfBoundsException with a message giving the index and size.
 */
package unnamed;

public final class IndexErrors3 {
   public static void throwIndexOutOfBounds(int index, int size) {
      throw new ArrayIndexOutOfBoundsException("Index > length: " + index + ", " + size);
   }
}
