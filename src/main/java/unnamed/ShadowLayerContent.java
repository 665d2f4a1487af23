/*
 * Builds a drop shadow for a layer from five animated properties: color, opacity, direction,
 * distance and blur. Each animation reports changes to this object, which forwards them to the
 * listener given at construction. createShadow reads the current values, turns direction and
 * distance into an offset, scales opacity by the parent's alpha, then applies the parent matrix
 * and the inverse of the layer's transform.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

public class ShadowLayerContent implements BaseAnimation.AnimationListener {

    public final BaseLayer3 layer;

    public final BaseAnimation.AnimationListener listener;

    public final BaseAnimation<Integer, Integer> colorAnimation;
    public final FloatAnimation opacityAnimation;
    public final FloatAnimation directionAnimation;
    public final FloatAnimation distanceAnimation;
    public final FloatAnimation blurAnimation;


    /**
     * Every animation gets this object as update listener and is added to the layer, so each value
     * change reaches listener.
     */
    public ShadowLayerContent(BaseAnimation.AnimationListener listener, BaseLayer3 layer, ShadowProperties shadowProperties) {
        this.listener = listener;
        this.layer = layer;
        colorAnimation = shadowProperties.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);

        opacityAnimation = shadowProperties.getOpacity().createAnimation();
        opacityAnimation.addUpdateListener(this);
        layer.addAnimation(opacityAnimation);

        directionAnimation = shadowProperties.getDirection().createAnimation();
        directionAnimation.addUpdateListener(this);
        layer.addAnimation(directionAnimation);

        distanceAnimation = shadowProperties.getDistance().createAnimation();
        distanceAnimation.addUpdateListener(this);
        layer.addAnimation(distanceAnimation);

        blurAnimation = shadowProperties.getBlurRadius().createAnimation();
        blurAnimation.addUpdateListener(this);
        layer.addAnimation(blurAnimation);
    }

    /**
     * Degrees are multiplied by this factor, pi over 180, to get radians; 90 becomes about 1.5708.
     */
    public static final float DEG_TO_RAD = 0.017453292f;
    /**
     * The blur radius is multiplied by this before use, so a blur of 30 gives 9.9.
     */
    public static final float SHADOW_SCALE = 0.33f;

    public DrawCallback createShadow(android.graphics.Matrix parentMatrix, int parentAlpha) {
        float angle = directionAnimation.getFloatValue() * DEG_TO_RAD;

        float distance = distanceAnimation.getValue();
        // direction is defined in degrees. When it is 0, there is a shadow straight to the top, everything is rotated clockwise from there.
        // So, the y axis of the shadow is really the cos and the x is the sin.
        float dx = (float) Math.sin(angle) * distance;
        // cos(angle + PI) equals -cos(angle): direction 0 at distance 10 gives dx 0 and dy -10,
        // while 90 degrees gives dx 10 and dy about 0.
        float dy = (float) Math.cos(angle + Math.PI) * distance;
        float radius = blurAnimation.getValue();
        int color = colorAnimation.getValue();
        // The division by 255 treats opacity as 0 to 255 and scales it by the parent's alpha:
        // opacity 255 with parentAlpha 128 gives 128. The color's own alpha is replaced.
        int alpha = Math.round(opacityAnimation.getValue() * parentAlpha / 255f);
        int adjustedColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        DrawCallback shadow = new DrawCallback(radius * SHADOW_SCALE, dx, dy, adjustedColor);

        shadow.applyMatrix(parentMatrix);

        // Undo the layer's own transform.
        if (inverseMatrix == null) {
            // Created on first use and reused on later calls, so no new matrix is made per shadow.
            inverseMatrix = new android.graphics.Matrix();
        }
        layer.transform.getTransform().invert(inverseMatrix);
        shadow.applyMatrix(inverseMatrix);

        return shadow;
    }
    /**
     * Null until the first createShadow call, then refilled with the inverse of the layer
     * transform on each call.
     */
    @Nullable public android.graphics.Matrix inverseMatrix;

    public void setColorCallback(@Nullable LottieValueCallback<Integer> cb) {
        colorAnimation.setValueCallback(cb);
    }

    public void setDirectionCallback(@Nullable LottieValueCallback<Float> cb) {
        directionAnimation.setValueCallback(cb);
    }

    public void setDistanceCallback(@Nullable LottieValueCallback<Float> cb) {
        distanceAnimation.setValueCallback(cb);
    }

    @Override
    public void onValueChanged() {
        listener.onValueChanged();
    }

    public void setOpacityCallback(@Nullable final LottieValueCallback<Float> callback) {
        if (callback == null) {
            opacityAnimation.setValueCallback(null);
        } else {
            opacityAnimation.setValueCallback(new LottieValueCallback<Float>() {
                @Nullable
                @Override
                public Float getValue(LottieFrameInfo<Float> frameInfo) {
                    Float value = callback.getValue(frameInfo);
                    if (value != null) {
                        // Callback values are scaled from a 0 to 100 range to 0 to 255, so 50
                        // becomes 127.5; a null result stays null.
                        return value * 2.55f;
                    } else {
                        return null;
                    }
                }
            });
        }
    }

    public void setBlurCallback(@Nullable LottieValueCallback<Float> cb) {
        blurAnimation.setValueCallback(cb);
    }
}
