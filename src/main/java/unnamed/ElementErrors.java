package unnamed;

import java.util.NoSuchElementException;

public final class ElementErrors {
   /**
    * Never returns normally; throws with the given message.
    */
   public static void report(String message) {
      throw new NoSuchElementException(message);
   }

   /**
    * Never returns normally; every call throws.
    */
   public static void throwNoSuchElement() {
      throw new NoSuchElementException();
   }
}
