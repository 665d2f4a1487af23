/*
 * Draws a shape layer in a single animated color, with an optional animated color filter. The
 * constructor hands the layer's cap, join, miter limit, opacity, width and dash settings to
 * BaseContent. It then registers the color animation with this object as update listener and with
 * the layer. Each draw copies the current color, and the filter if one is set, into the paint
 * before the base class draws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

public class SolidColorContent extends BaseContent {

    public final BaseLayer3 layer;
    public final String name;
    public final boolean hidden;
    public final BaseAnimation<Integer, Integer> colorAnimation;

    @Nullable
    public BaseAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public SolidColorContent(LottieDrawable lottieDrawable, BaseLayer3 layer, ShapeLayerData shapeLayer) {
        super(lottieDrawable, layer, shapeLayer.getCapType().toPaintCap(), shapeLayer.getJoinType().toPaintJoin(),
                shapeLayer.getMiterLimit(), shapeLayer.getOpacity(), shapeLayer.getWidth(),
                shapeLayer.getLineDashPattern(), shapeLayer.getDashOffset());
        this.layer = layer;
        name = shapeLayer.getName();
        hidden = shapeLayer.isHidden();
        colorAnimation = shapeLayer.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public void draw(
            Canvas canvas,
            Matrix parentMatrix,
            int parentAlpha,
            @Nullable DrawCallback callback
    ) {
        // A hidden shape skips everything, including the base draw, so its paint is not updated
        // either.
        if (hidden) {
            return;
        }
        // The cast requires the color animation to be an IntegerKeyframeAnimation2; any other
        // BaseAnimation type throws ClassCastException here.
        this.paint.setColor(((IntegerKeyframeAnimation2) colorAnimation).getCurrentValue());
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, parentAlpha, callback);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        // The base class sees every property first; only COLOR and COLOR_FILTER, matched by
        // reference, get extra handling here.
        super.addValueCallback(property, callback);
        if (property == LottieProperty.COLOR) {
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // The old filter animation is taken off the layer before it is replaced, so the layer
            // does not keep driving a stale one; a null callback leaves no filter animation at
            // all.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new CallbackValueAnimation<>(
                        (LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }
}
