/*
 * Produces integer values between keyframes. A set value callback may override each result;
 * otherwise llb.l gets the keyframe's h() start, the chosen end value and the progress f.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframeAnimation extends wo9<Integer> {
    public IntegerKeyframeAnimation(List<vo9<Integer>> list) {
        super(list);
    }

    public int getCurrentValue() {
        return interpolateValue(b(), d());
    }

    public int interpolateValue(vo9<Integer> keyframe, float f) {
        int i;
        if (keyframe.b == null) {
            CoroutineErrors.fail("Missing values for keyframe.");
            return 0;
        }

        // With no c, the end value falls back to h(), the same value passed as the start below.
        if (keyframe.c == null) {
            i = keyframe.h();
        } else {
            i = keyframe.e();
        }

        mja<Integer> valueCallback = this.e;
        if (valueCallback != null) {
            Integer value = valueCallback.b(keyframe.g, keyframe.h, keyframe.b, Integer.valueOf(i), f, e(), f());
            // A null from the callback means no override, so the default computation runs.
            if (value != null) {
                return value.intValue();
            }
        }

        return llb.l(keyframe.h(), i, f);
    }

    @Override
    public Integer i(vo9<Integer> keyframe, float f) {
        return interpolateValue(keyframe, f);
    }
}
