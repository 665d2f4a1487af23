package unnamed;

import androidx.annotation.NonNull;

/**
 * The slider callbacks under the name the adjust panel's listeners use; it is a SliderListener, so
 * TopTextSeekBar takes one.
 */
public interface EffectListener extends SliderListener {
  /**
   * Each callback passes the slider that fired it, so one listener can serve several sliders.
   */
  void onValueChanged(@NonNull RangeSliderIcon rangeSlider, float value, boolean fromUser);

  void onStart(@NonNull RangeSliderIcon rangeSlider);

  void onEnd(@NonNull RangeSliderIcon rangeSlider);
}
