/*
 * Throws Kotlin's NoWhenBranchMatchedException when no when branch matched.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class WhenGuards {
   public static void throwNoBranchMatched() {
      throw new NoWhenBranchMatchedException();
   }
}
