/*
 * Passes point-valued keyframes to the i41 base through its constructor. createAnimation builds a
 * new KeyframeAnimator on each call.
 */
package unnamed;

import java.util.List;

public class KeyframeAnimationWrapper extends i41<PointValue, PointValue> {

    public KeyframeAnimationWrapper(List<vo9<PointValue>> keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimator createAnimation() {
        return new KeyframeAnimator(a);
    }
}
