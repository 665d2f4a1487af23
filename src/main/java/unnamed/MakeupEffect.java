/*
 * Passes the constant 3 and the given MakeupConfig to FreckleMakeup.
 */
package unnamed;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class MakeupEffect extends FreckleMakeup {
   public MakeupEffect(@NonNull2 MakeupConfig mk) {
      super(3, mk);
   }
}
