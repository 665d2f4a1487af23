package unnamed;

public final class ArgumentFailures {
   /**
    * Never returns normally; the message is prefix, value, middle and suffix concatenated.
    */
   public static void fail(String msgPrefix, int value, Object middle, Object suffix) {
      String str = msgPrefix + value + middle + suffix;
      throw new IllegalArgumentException(str.toString());
   }
}
