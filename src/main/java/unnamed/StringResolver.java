package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class StringResolver implements KeyGenerator<HairMakeBean> {
  public static final int STABILITY_BITS = 0;

  /**
   * The key depends only on the bean; the request is ignored.
   */
  @Override
  public String resolve(
      HairMakeBean data,
      DecodeRequest request) { return data.getCacheKey(); }
}
