/*
 * Holder for three optional ImageFallback values and an Interpolator3, all final and set once in
 * the constructor.
 */
package unnamed;

import androidx.annotation.Nullable;

public class KeyframeSet {
  public KeyframeSet(@Nullable ImageFallback firstValue, @Nullable ImageFallback secondValue, @Nullable ImageFallback thirdValue, Interpolator3 animation) {
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
    this.animation = animation;
  }

  
  public final Interpolator3 animation;
  @Nullable
  public final ImageFallback thirdValue;
  @Nullable
  public final ImageFallback firstValue;
  @Nullable
  public final ImageFallback secondValue;
}
