package unnamed;

import java.util.List;

/**
 * Wraps either a static vector or a keyframe list, and hands the inherited keyframes field to a
 * new VectorKeyframeAnimation on each createAnimation call.
 */
public class VectorAnimatableValue extends AnimatableValueBase<VectorValue, VectorValue> {
    public VectorAnimatableValue(VectorValue point) {
        super(point);
    }

    public VectorAnimatableValue(List<KeyframeEntry<VectorValue>> list) {
        super(list);
    }

    @Override
    public BaseAnimation<VectorValue, VectorValue> createAnimation() {
        return new VectorKeyframeAnimation(this.keyframes);
    }
}
