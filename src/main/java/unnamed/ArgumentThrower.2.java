package unnamed;

public final class ArgumentThrower {
   /**
    * Never returns normally; always throws with the prefix followed by the value.
    */
   public static void fail(String msgPrefix, int value) {
      String str = msgPrefix + value;
      throw new IllegalArgumentException(str);
   }
}
