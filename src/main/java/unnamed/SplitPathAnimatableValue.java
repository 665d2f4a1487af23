/*
 * Describes an animated point whose x and y are driven by two independent float animations instead
 * of one keyframe list. createAnimation builds a fresh animation for each axis and joins the two
 * in a SplitPointAnimation. isStatic is true only when both axes are static.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * A split dimension path can have separate animations for x and y.
 */
public class SplitPathAnimatableValue implements AnimationValues<PointF, PointF> {
    public final AnimatableFloatValue animatableXDimension;
    public final AnimatableFloatValue animatableYDimension;

    public SplitPathAnimatableValue(AnimatableFloatValue animatableXDimension,
                             AnimatableFloatValue animatableYDimension) {
        this.animatableXDimension = animatableXDimension;
        this.animatableYDimension = animatableYDimension;
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        // There is no combined keyframe list, so callers must go through createAnimation.
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public Animation2<PointF, PointF> createAnimation() {
        return new SplitPointAnimation(animatableXDimension.createAnimation(), animatableYDimension.createAnimation());
    }

    @Override
    public boolean isStatic() {
        return animatableXDimension.isStatic() && animatableYDimension.isStatic();
    }
}
