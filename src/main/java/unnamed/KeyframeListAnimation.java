/*
 * Point-valued animatable over a list of keyframes. createAnimation looks only at the first
 * keyframe: a static one sends the whole list to a PointFKeyframeEvaluator, and otherwise it goes
 * to a PathKeyframeAnimation. An empty list makes get(0) throw there, whereas isStatic returns
 * false because the size check runs first.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public class KeyframeListAnimation implements AnimatableValue<PointF, PointF> {
    public final List<Keyframe<PointF>> keyframes;

    public KeyframeListAnimation(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        return keyframes;
    }

    @Override
    public BaseAnimation<PointF, PointF> createAnimation() {
        return keyframes.get(0).isStatic() ? new PointFKeyframeEvaluator(keyframes) : new PathKeyframeAnimation(keyframes);
    }

    @Override
    public boolean isStatic() {
        return keyframes.size() == 1 && keyframes.get(0).isStatic();
    }
}
