package unnamed;

import java.util.NoSuchElementException;

public final class ElementErrors {
   /**
    * Never returns normally; every call throws.
    */
   public static void throwNoSuchElement() {
      throw new NoSuchElementException();
   }
}
