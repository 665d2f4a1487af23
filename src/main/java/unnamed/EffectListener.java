package unnamed;

import androidx.annotation.NonNull;

public interface EffectListener {
  /**
   * Each callback passes the slider that fired it, so one listener can serve several sliders.
   */
  void onValueChanged(@NonNull RangeSliderIcon rangeSlider, float value, boolean fromUser);

  void onStart(@NonNull RangeSliderIcon rangeSlider);

  void onEnd(@NonNull RangeSliderIcon rangeSlider);
}
