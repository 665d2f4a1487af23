/*
 * Helpers that always throw IllegalArgumentException with a message made by joining their
 * arguments with no separators.
 */
package unnamed;

/**
 * Utility methods for argument failing with exception.
 */
public final class ArgumentFailures {

    public static void throwIllegalArgument(Object propertyName, Object value) {
        // Name and value run together, so ("size", 5) gives "size5".
        throw new IllegalArgumentException("" + propertyName + value);
    }

   public static void fail(String msgPrefix, int value, Object middle, Object suffix) {
      String str = msgPrefix + value + middle + suffix;
      throw new IllegalArgumentException(str.toString());
   }
}
