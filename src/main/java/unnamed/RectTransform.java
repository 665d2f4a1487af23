/*
 * Keeps a rectangle together with its rotated bounding box for a view of a given size. The
 * rotation is applied about the view centre, and the box is then moved so its centre lands where
 * the inverse rotation sends the original centre. The matrices, the tangent and transformedRect
 * are recomputed whenever the angle, the view size or the original rect changes. Other methods
 * reuse the inverse matrix to map touch points and to rebuild the box while a corner is dragged.
 * pointBuffer and transformedRect are shared scratch, so returned arrays and rects are overwritten
 * by the next call.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class RectTransform {
    public static final int $stable = 8;
    /**
     * Created on first use and then reused; setRotate and invert overwrite the same instance.
     */
    @NonNull
    public final Lazy rotationMatrixLazy = LazyKt.lazy(() -> new Matrix());
    @NonNull
    public final Lazy inverseMatrixLazy = LazyKt.lazy(() -> new Matrix());
    public float rotation;
    public int viewWidth;
    public int viewHeight;
    @NonNull
    public final RectF originalRect = new RectF();
    @NonNull
    public final RectF transformedRect = new RectF();
    /**
     * Both start at 1.0; after an update at rotation 0 the tangent is 0 and the float division
     * makes inverseTangent Infinity.
     */
    public float tangent = 1.0f;
    public float inverseTangent = 1.0f;
    /**
     * Two-element scratch array, returned directly by mapPoint and getCornerPoint.
     */
    @NonNull
    public final float[] pointBuffer = new float[]{0.0f, 0.0f};

    @NonNull
    public final Matrix getRotationMatrix() {
        return (Matrix) this.rotationMatrixLazy.getValue();
    }

    @NonNull
    public final Matrix getInverseMatrix() {
        return (Matrix) this.inverseMatrixLazy.getValue();
    }

    public final float getRotation() {
        return this.rotation;
    }

    public final float getTangent() {
        return this.tangent;
    }

    public final float getInverseTangent() {
        return this.inverseTangent;
    }

    @NonNull
    public final RectF getOriginalRect() {
        return this.originalRect;
    }

    @NonNull
    public final RectF getTransformedRect() {
        return this.transformedRect;
    }

    @NonNull
    public final float[] getPointBuffer() {
        return this.pointBuffer;
    }

    public final float getTransformedWidth() {
        return this.transformedRect.width();
    }

    public final float getTransformedHeight() {
        return this.transformedRect.height();
    }

    public final float getCenterX() {
        return this.transformedRect.centerX();
    }

    public final float getCenterY() {
        return this.transformedRect.centerY();
    }

    // Rotates the original rect about (cx, cy) and keeps its centre at the inversely mapped original centre.
    private final void update(float cx, float cy) {
        this.transformedRect.set(this.originalRect);
        getRotationMatrix().setRotate(this.rotation, cx, cy);
        getRotationMatrix().invert(getInverseMatrix());
        this.pointBuffer[0] = this.originalRect.centerX();
        this.pointBuffer[1] = this.originalRect.centerY();
        getInverseMatrix().mapPoints(this.pointBuffer);
        // mapRect stores the axis-aligned bounds of the rotated rect, e.g. a 100×100 square at 45°
        // gives a box about 141.4 wide.
        getRotationMatrix().mapRect(this.transformedRect, this.originalRect);
        // Shifts the box so its centre equals the inversely mapped original centre computed above.
        this.transformedRect.offset(this.pointBuffer[0] - this.transformedRect.centerX(), this.pointBuffer[1] - this.transformedRect.centerY());
        // Converts degrees to radians before taking the tangent.
        this.tangent = (float) Math.tan((this.rotation / 180.0f) * 3.141592653589793d);
        this.inverseTangent = 1.0f / this.tangent;
    }

    /**
     * Applies the stored matrices without recomputing them; before any update both are identity,
     * so target ends up equal to source.
     */
    public final void mapRect2(@NonNull RectF source, @NonNull RectF target) {
        this.pointBuffer[0] = source.centerX();
        this.pointBuffer[1] = source.centerY();
        getInverseMatrix().mapPoints(this.pointBuffer);
        getRotationMatrix().mapRect(target, source);
        target.offset(this.pointBuffer[0] - target.centerX(), this.pointBuffer[1] - target.centerY());
    }

    public final void setRotationAndSize(float newRotation, int w, int h) {
        this.rotation = newRotation;
        this.viewWidth = w;
        this.viewHeight = h;
        // Float division keeps half pixels, e.g. a 101×100 view rotates about (50.5, 50).
        update(this.viewWidth / 2.0f, this.viewHeight / 2.0f);
    }

    public final boolean isTransformedEmpty() {
        return this.transformedRect.isEmpty();
    }

    public final float getTransformedLeft() {
        return this.transformedRect.left;
    }

    public final float getTransformedTop() {
        return this.transformedRect.top;
    }

    public final float getTransformedRight() {
        return this.transformedRect.right;
    }

    public final float getTransformedBottom() {
        return this.transformedRect.bottom;
    }

    public final void setOriginalBounds(@NonNull Number left, @NonNull Number top, @NonNull Number right, @NonNull Number bottom) {
        // floatValue lets any boxed numeric type be used for the bounds.
        this.originalRect.set(left.floatValue(), top.floatValue(), right.floatValue(), bottom.floatValue());
        update(this.viewWidth / 2.0f, this.viewHeight / 2.0f);
    }

    public final void setOriginalRect(@NonNull Rect rect) {
        this.originalRect.set(rect);
        update(this.viewWidth / 2.0f, this.viewHeight / 2.0f);
    }

    public final void setOriginalRectF(@NonNull RectF rectF) {
        this.originalRect.set(rectF);
        update(this.viewWidth / 2.0f, this.viewHeight / 2.0f);
    }

    /**
     * Modes 0 to 3 are the corners top-left, top-right, bottom-right and bottom-left, matching
     * getOriginalX and getCornerPoint; any other mode gives 0.
     */
    public final float getOriginalY(int mode) {
        switch (mode) {
            case 0:
                return this.originalRect.top;
            case 1:
                return this.originalRect.top;
            case 2:
                return this.originalRect.bottom;
            case 3:
                return this.originalRect.bottom;
            default:
                return 0.0f;
        }
    }

    public final float getOriginalX(int mode) {
        switch (mode) {
            case 0:
                return this.originalRect.left;
            case 1:
                return this.originalRect.right;
            case 2:
                return this.originalRect.right;
            case 3:
                return this.originalRect.left;
            default:
                return 0.0f;
        }
    }

    @NonNull
    public final float[] mapPoint(float touchX, float touchY) {
        this.pointBuffer[0] = touchX;
        this.pointBuffer[1] = touchY;
        getInverseMatrix().mapPoints(this.pointBuffer);
        return this.pointBuffer;
    }

    @Nullable
    public final float[] getCornerPoint(int corner) {
        switch (corner) {
            case 0:
                this.pointBuffer[0] = this.originalRect.left;
                this.pointBuffer[1] = this.originalRect.top;
                return this.pointBuffer;
            case 1:
                this.pointBuffer[0] = this.originalRect.right;
                this.pointBuffer[1] = this.originalRect.top;
                return this.pointBuffer;
            case 2:
                this.pointBuffer[0] = this.originalRect.right;
                this.pointBuffer[1] = this.originalRect.bottom;
                return this.pointBuffer;
            case 3:
                this.pointBuffer[0] = this.originalRect.left;
                this.pointBuffer[1] = this.originalRect.bottom;
                return this.pointBuffer;
            default:
                return null;
        }
    }

    @Nullable
    public final RectF getCornerRect(float touchX, float touchY, int cornerMode) {
        float left = this.originalRect.left;
        float top = this.originalRect.top;
        float right = this.originalRect.right;
        float bottom = this.originalRect.bottom;
        switch (cornerMode) {
            case 0:
                left = touchX;
                top = touchY;
                break;
            case 1:
                right = touchX;
                top = touchY;
                break;
            case 2:
                right = touchX;
                bottom = touchY;
                break;
            case 3:
                left = touchX;
                bottom = touchY;
                break;
            default:
                return null;
        }
        this.transformedRect.set(left, top, right, bottom);
        this.pointBuffer[0] = this.transformedRect.centerX();
        this.pointBuffer[1] = this.transformedRect.centerY();
        getInverseMatrix().mapPoints(this.pointBuffer);
        // The single-argument mapRect transforms the rect in place.
        getRotationMatrix().mapRect(this.transformedRect);
        this.transformedRect.offset(this.pointBuffer[0] - this.transformedRect.centerX(), this.pointBuffer[1] - this.transformedRect.centerY());
        return this.transformedRect;
    }
}
