/*
 * Keyframe animator for integer values whose animation is built from its own keyframe list.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframeAnimator extends BaseKeyframeAnimation<Integer, Integer> {
    public IntegerKeyframeAnimator(List<Keyframe<Integer>> list) {
        super(list);
    }

    @Override
    public BaseAnimation<Integer, Integer> createAnimation() {
        return new IntegerKeyframeAnimation2(this.keyframes);
    }
}
