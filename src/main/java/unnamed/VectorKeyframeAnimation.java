/*
 * Interpolates SizeF keyframes for a keyframe animation: a registered value callback may supply
 * the value, and otherwise width and height are each blended linearly by the progress fraction.
 */
package unnamed;

import java.util.List;

public class VectorKeyframeAnimation extends KeyframeAnimation<SizeF> {
    /**
     * Reused for every interpolated result, so a returned size changes on the next call.
     */
    public final SizeF cachedValue = new SizeF();

    public VectorKeyframeAnimation(List<Keyframe<SizeF>> list) {
        super(list);
    }

    @Override
    public SizeF getValue(Keyframe<SizeF> keyframe, float f) {
        SizeF sizeF3 = keyframe.startValue;
        if (sizeF3 != null) {
            SizeF sizeF4 = keyframe.endValue;
            if (sizeF4 != null) {
                LottieValueCallback<SizeF> lottieValueCallback = this.valueCallback;
                if (lottieValueCallback != null) {
                    SizeF value = lottieValueCallback.getValue(keyframe.startFrame, keyframe.endFrame, sizeF3, sizeF4, f, getLinearCurrentKeyframeProgress(), getInterpolatedCurrentKeyframeProgress());
                    if (value != null) {
                        return value;
                    }
                }
                // Start 10x20 and end 30x40 at f=0.25 give 15x25.
                this.cachedValue.setSize(MiscUtils.lerp(sizeF3.getWidth(), sizeF4.getWidth(), f), MiscUtils.lerp(sizeF3.getHeight(), sizeF4.getHeight(), f));
                return this.cachedValue;
            }
        }
        // A null start or end value is reported, and null is returned.
        StateChecks2.report("Missing values for keyframe.");
        return null;
    }
}
