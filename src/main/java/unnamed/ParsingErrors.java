/*
 * Always throws a CLParsingException whose message is the prefix followed by the value, attached
 * to the given element.
 */
package unnamed;

import androidx.constraintlayout.core.parser.CLElement;
import androidx.constraintlayout.core.parser.CLParsingException;

public final class ParsingErrors {
   public static void fail(String msgPrefix, int value, CLElement element) throws CLParsingException {
      throw new CLParsingException(msgPrefix + value, element);
   }
}
