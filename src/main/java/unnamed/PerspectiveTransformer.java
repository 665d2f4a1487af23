/*
 * Holds the perspective-tilt state for an image drawn on a canvas and keeps a transform matrix in
 * step with it. setTarget and setSize feed the image and the packed canvas size into
 * updateCropRect. updateCropRect fits the image centered in the canvas, records the fitted bounds
 * as cropRect, saves that matrix and re-applies any X or Y tilt. setRotationX and setRotationY
 * clamp an angle, anchor one side of cropRect through setEdge and rebuild the matrix with
 * updateMatrix. computeTransform relates the current matrix to the saved one, and draw renders the
 * target with the current matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class PerspectiveTransformer {
    public static final int stableBits = 8;
    @Nullable
    public ImageWrapper target;
    @NonNull2
    public final ImageTransformer warpState = new ImageTransformer();
    /**
     * Holds the canvas width in the high 32 bits and the height in the low 32 bits, both as float
     * bits. The value 0 leaves updateCropRect returning early.
     */
    public long size = 0L;
    @NonNull2
    public Rect cropRect = Rect.Companion.getZero();
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    /**
     * -1 means no edge. 0 to 3 select the left, top, right and bottom sides of cropRect, as used
     * by setEdge.
     */
    public int edge = -1;

    public final int getFlipState() {
        // Returns 1 when TiltEdge.Companion.keepsOrientation rejects the current edge and 0
        // otherwise. updateMatrix passes this value to applyTransform.
        return !TiltEdge.Companion.keepsOrientation(this.edge) ? 1 : 0;
    }

    public static void flipStateAnnotations() {}

    public final void setEdge(int newEdge) {
        // Setting the same edge again does nothing, so a side is mapped only on a change. A value
        // outside 0 to 3 updates the field without mapping anything.
        if (newEdge != this.edge) {
            this.edge = newEdge;
            if (newEdge == 0) {
                // Each case passes the two endpoints of one side of cropRect. Left and right go to
                // mapBack, and top and bottom go to mapFront.
                this.warpState.mapBack(this.cropRect.getLeft(), this.cropRect.getTop(), this.cropRect.getLeft(), this.cropRect.getBottom());
            } else if (newEdge == 1) {
                this.warpState.mapFront(this.cropRect.getLeft(), this.cropRect.getTop(), this.cropRect.getRight(), this.cropRect.getTop());
            } else if (newEdge == 2) {
                this.warpState.mapBack(this.cropRect.getRight(), this.cropRect.getTop(), this.cropRect.getRight(), this.cropRect.getBottom());
            } else if (newEdge == 3) {
                this.warpState.mapFront(this.cropRect.getLeft(), this.cropRect.getBottom(), this.cropRect.getRight(), this.cropRect.getBottom());
            }
        }
    }

    // When the tilt changes sign or returns to zero, the flat state is applied first.
    public final void applyTilt(float current, float updated, int positiveEdge, int negativeEdge, Function1<? super Float, Unit> setter) {
        // For current 10 and updated -5 the product is -50. positiveEdge is applied first with a
        // zero tilt, then negativeEdge with -5. When updated is 0, both passes set a zero tilt and
        // end on negativeEdge.
        if (current * updated < 0.0f || updated == 0.0f) {
            this.setEdge((current > 0.0f) ? positiveEdge : negativeEdge);
            setter.invoke(0.0f);
            this.updateMatrix();
        }
        this.setEdge((updated > 0.0f) ? positiveEdge : negativeEdge);
        setter.invoke(updated);
        this.updateMatrix();
    }

    public final void updateMatrix() {
        float halfWidth;
        float halfHeight;
        ImageWrapper imageWrapper = this.target;
        // Half the target's width and height form the pivot for applyTransform, alongside the X
        // and Y angles and the flip flag. Both halves are 0 when there is no target.
        halfWidth = (imageWrapper != null) ? imageWrapper.getWidth() : 0;
        halfWidth /= 2.0f;
        ImageWrapper imageWrapper2 = this.target;
        halfHeight = (imageWrapper2 != null) ? imageWrapper2.getHeight() : 0;
        this.warpState.applyTransform(this.rotationX, this.rotationY, halfWidth, halfHeight / 2.0f, this.getFlipState());
    }

    public final void updateCropRect() {
        ImageWrapper target = this.target;
        if (target == null) {
            return;
        }
        long size = this.size;
        // Width comes from the high 32 bits of size and height from the low 32, each read as a
        // float. A zero or negative dimension stops the update and leaves cropRect unchanged.
        int widthBits = (int) (size >> 32);
        if (Float.intBitsToFloat(widthBits) <= 0.0f) {
            return;
        }
        int heightBits = (int) (size & 0xFFFFFFFFL);
        if (Float.intBitsToFloat(heightBits) <= 0.0f) {
            return;
        }
        Matrix transform = this.warpState.getTransform();
        RectF src = new RectF(0.0f, 0.0f, (float) target.getWidth(), (float) target.getHeight());
        RectF dest = new RectF(0.0f, 0.0f, Float.intBitsToFloat(widthBits), Float.intBitsToFloat(heightBits));
        // With CENTER, setRectToRect replaces the whole matrix, including any tilt, with a uniform
        // fit centered in the canvas. mapRect then writes the mapped image bounds into dest. For
        // example, a 200x100 image in a 400x400 canvas scales by 2 to 400x200 and yields cropRect
        // (0, 100, 400, 300).
        transform.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        transform.mapRect(dest, src);
        this.cropRect = new Rect(dest.left, dest.top, dest.right, dest.bottom);
        // The saved, untilted fit is the baseline that computeTransform later inverts.
        this.warpState.saveTransform();
        Logger3 logger3 = Logger3.INSTANCE;
        int depth = logger3.getState().getDepth();
        int offset = logger3.getState().getOffset();
        if (logger3.getState().isEnabled()) {
            int savedDepth;
            int savedOffset;
            synchronized (logger3.getState()) {
                savedDepth = logger3.getState().getDepth();
                savedOffset = logger3.getState().getOffset();
            }
            // The depth and offset read before locking are written for the debug call. The values
            // read under the lock are put back afterwards, but only if nothing changed them in
            // between.
            logger3.getState().setDepth(depth);
            logger3.getState().setOffset(offset);
            try {
                Logger3.debug("PerspectiveTransformerRender", "center() called",
                        "imageSize=" + target.getWidth() + "x" + target.getHeight(),
                        "canvasSize=" + Float.intBitsToFloat(widthBits) + "x" + Float.intBitsToFloat(heightBits),
                        "cropRect=" + this.cropRect);
            } catch (Throwable throwable) {
                // Restore the saved logger state unless it was changed meanwhile.
                synchronized (logger3.getState()) {
                    Logger3 current = Logger3.INSTANCE;
                    if (current.getState().getDepth() == depth && current.getState().getOffset() == offset) {
                        current.getState().setDepth(savedDepth);
                        current.getState().setOffset(savedOffset);
                    }
                }
                throw throwable;
            }
            synchronized (logger3.getState()) {
                if (logger3.getState().getDepth() == depth && logger3.getState().getOffset() == offset) {
                    logger3.getState().setDepth(savedDepth);
                    logger3.getState().setOffset(savedOffset);
                }
            }
        }
        // The angles are cleared and then set again so the anchor sides are re-mapped on the new
        // cropRect. If all three angles were zero, the state simply stays reset.
        float savedX = this.rotationX;
        float savedY = this.rotationY;
        float savedZ = this.rotationZ;
        this.resetTilt();
        if (savedX == 0.0f && savedY == 0.0f && savedZ == 0.0f) {
            return;
        }
        this.setRotationX(savedX);
        this.setRotationY(savedY);
    }

    public final void draw(@NonNull2 Canvas canvas, @NonNull2 Paint paint) {
        canvas.getClass();
        paint.getClass();
        ImageWrapper target = this.target;
        if (target != null) {
            // The target is drawn with the current, possibly tilted matrix. Nothing is drawn until
            // a target has been set.
            target.draw(canvas, this.warpState.getTransform(), paint);
        }
    }

    @NonNull2
    public final Rect getCropRect() {
        return this.cropRect;
    }

    public static void cropRectAnnotations() {}

    @NonNull2
    public final Matrix getMatrix() {
        return this.warpState.getTransform();
    }

    /**
     * The caller's matrix goes to readSavedMatrix, the same call computeTransform uses to fill a
     * new Matrix with the saved transform.
     */
    public final void setMatrix(@NonNull2 Matrix imageTransformer) {
        imageTransformer.getClass();
        this.warpState.readSavedMatrix(imageTransformer);
    }

    @Nullable
    public final ScaledBitmapRenderer computeTransform(@NonNull2 Matrix unsavedMatrix) {
        unsavedMatrix.getClass();
        ImageWrapper target = this.target;
        // Null means there is nothing to apply. That covers no target, no tilt with an identity
        // argument, a saved matrix that cannot be inverted, or a combined product equal to
        // identity.
        if (target == null) {
            return null;
        }
        if (!this.hasTilt() && unsavedMatrix.isIdentity()) {
            return null;
        }
        Matrix savedMatrix = new Matrix();
        this.warpState.readSavedMatrix(savedMatrix);
        Matrix inverse = new Matrix();
        if (!savedMatrix.invert(inverse)) {
            return null;
        }
        // The result is inverse(saved) x unsavedMatrix x current. A point therefore goes through
        // the current matrix, then unsavedMatrix, then the inverse of the saved fit. When current
        // equals saved and the argument is identity, the product is identity.
        Matrix combined = new Matrix(unsavedMatrix);
        combined.preConcat(this.warpState.getTransform());
        Matrix result = new Matrix(inverse);
        result.preConcat(combined);
        if (result.isIdentity()) {
            return null;
        }
        return new ScaledBitmapRenderer(target.getWidth(), target.getHeight(), result);
    }

    public final boolean hasTilt() {
        // && binds tighter than ||, so the trailing && true changes nothing. The result is true
        // when any of the three angles is non-zero.
        boolean v0 = this.rotationX != 0.0f || this.rotationY != 0.0f || this.rotationZ != 0.0f && true;
        return v0;
    }

    public final void refreshIfTilted() {
        // Clearing the angles first means updateCropRect finds nothing to re-apply and leaves the
        // image fitted without tilt. With no tilt, nothing happens.
        if (this.hasTilt() == true) {
            this.resetTilt();
            this.updateCropRect();
        }
    }

    /**
     * The matrix is not rebuilt here. Setting edge to -1 guarantees the next setEdge with 0 to 3
     * maps a side again.
     */
    public final void resetTilt() {
        this.rotationX = 0.0f;
        this.rotationY = 0.0f;
        this.rotationZ = 0.0f;
        this.edge = -1;
    }

    // Intentionally does nothing.
    public final void setRotationZ(float f) {}

    public final float setRotationX(float newOne) {
        // The angle is clamped to -45..45, so 60 becomes 45. Positive values anchor edge 1 (top)
        // and negative values anchor edge 3 (bottom).
        float v0 = RangesKt.coerceIn(newOne, -45.0f, 45.0f);
        if (v0 != this.rotationX) {
            // Crossing zero, for example from 20 to -10, first rebuilds the matrix on the old edge
            // with rotationX at 0 before switching sides. A new value of exactly 0 ends on edge 3.
            if (this.rotationX * v0 < 0.0f || v0 == 0.0f) {
                this.setEdge((this.rotationX > 0.0f) ? 1 : 3);
                this.rotationX = 0.0f;
                this.updateMatrix();
            }

            this.setEdge((v0 > 0.0f) ? 1 : 3);
            this.rotationX = v0;
            this.updateMatrix();
        }

        return this.rotationX;
    }

    public final float setRotationY(float newOne) {
        // The same clamp applies here. Positive values anchor edge 2 (right) and negative values
        // anchor edge 0 (left), and crossing zero again passes through a flat rebuild.
        float v0 = RangesKt.coerceIn(newOne, -45.0f, 45.0f);
        if (v0 != this.rotationY) {
            if (this.rotationY * v0 < 0.0f || v0 == 0.0f) {
                this.setEdge((this.rotationY > 0.0f) ? 2 : 0);
                this.rotationY = 0.0f;
                this.updateMatrix();
            }

            this.setEdge((v0 > 0.0f) ? 2 : 0);
            this.rotationY = v0;
            this.updateMatrix();
        }

        return this.rotationY;
    }

    public final void setSize(long newOne) {
        // updateCropRect waits until both a target and a positive size exist, so setSize and
        // setTarget may be called in either order.
        this.size = newOne;
        this.updateCropRect();
    }

    public final void setTarget(@NonNull2 ImageWrapper imageWrapped) {
        imageWrapped.getClass();
        this.target = imageWrapped;
        this.updateCropRect();
    }
}
