package unnamed;

public interface EffectListener {
  /**
   * Each callback passes the slider that fired it, so one listener can serve several sliders.
   */
  void onValueChanged(@gfc RangeSliderIcon rangeSlider, float value, boolean fromUser);

  void onStart(@gfc RangeSliderIcon rangeSlider);

  void onEnd(@gfc RangeSliderIcon rangeSlider);
}
