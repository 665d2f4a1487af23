/*
 * Animates an integer value across keyframes, combining the start and end values keyframe.b and
 * keyframe.c at the given progress. When field e and keyframe.h are both set, e.b supplies the
 * value; otherwise, or when it returns null, ColorUtils2.blendColors mixes the two values.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframeAnimation2 extends wo9<Integer> {

  public IntegerKeyframeAnimation2(List<vo9<Integer>> keyframes) {
    super(keyframes);
  }

  public int getCurrentValue() {
    return interpolateValue(b(), d());
  }

  public int interpolateValue(vo9<Integer> keyframe, float keyframeProgress) {
    // A keyframe without a start or end value goes to StateChecks2.fail, and 0 is returned if that
    // call comes back.
    if (keyframe.b == null || keyframe.c == null) {
      StateChecks2.fail("Missing values for keyframe.");
      return 0;
    }
    //noinspection ConstantConditions
    if (e != null && keyframe.h != null) {
      //noinspection ConstantConditions
      Integer value = e.b(keyframe.g, keyframe.h, keyframe.b, keyframe.c, keyframeProgress,
                      e(), f());
      // A null result from e.b falls through to the colour blend below.
      if (value != null) {
        return value;
      }
    }
    return ColorUtils2.blendColors(
        llb.c(keyframeProgress, 0f, 1f), keyframe.b, keyframe.c);
  }

  @Override
  public Integer i(vo9<Integer> keyframe, float keyframeProgress) {
    return interpolateValue(keyframe, keyframeProgress);
  }
}
