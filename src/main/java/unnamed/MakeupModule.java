/*
 * Passes a fixed 5 and the given MakeupConfig to FreckleMakeup and adds nothing else.
 */
package unnamed;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

/**
 * @description:化妆
 */
public final class MakeupModule extends FreckleMakeup {

  public MakeupModule(@NonNull MakeupConfig config) {
    super(5, config);
  }
}
