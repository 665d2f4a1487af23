/*
 * Supplies Coil with a cache key taken from the HairMakeBean's own key. The request options are
 * ignored, so equal keys share one cached entry.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import coil3.key.Keyer;
import coil3.request.Options;

@StabilityInferred(parameters = 1)
public final class StringResolver implements Keyer<HairMakeBean> {
  public static final int STABILITY_BITS = 0;

  @Override
  public String key(
      HairMakeBean data,
      Options request) { return data.getKey(); }
}
