/*
 * View animation that drives a shared Matrix. setTransform snapshots the matrix and stores a
 * target shift and scale; with keepScale on, each frame rebuilds the matrix from that snapshot,
 * moves and scales it by the interpolated fraction and copies it into the Transformation. With
 * keepScale off, the matrix is copied across as it stands.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixAnimation extends Animation {
    public Matrix matrix;
    public float scale = 0.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public boolean keepScale = false;
    public Matrix startMatrix = new Matrix();
    public RectF sourceRect = new RectF();
    public RectF targetRect = new RectF();

    public MatrixAnimation(Matrix matrix) {
        this.matrix = matrix;
    }

    public MatrixAnimation(Matrix matrix, boolean keepScale) {
        this.matrix = matrix;
        this.keepScale = keepScale;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setTransform(float translateX, float translateY, float scale) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scale = scale;
        // Must follow any setMatrix call, since frames restart from this copy rather than from the
        // current matrix.
        this.startMatrix.set(this.matrix);
    }

    public void setSourceRect(Rect rect) {
        this.sourceRect.set(rect);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (this.keepScale) {
            this.matrix.set(this.startMatrix);
            float dx = this.translateX * interpolatedTime;
            float dy = this.translateY * interpolatedTime;
            float scale;
            float f = this.scale;
            if (f < 1.0f) {
                // Both branches move linearly from 1 to scale: with scale 0.5 at time 0.5 this
                // gives 0.75, and with scale 2 it gives 1.5.
                scale = 1.0f - ((1.0f - f) * interpolatedTime);
            } else {
                scale = 1.0f + ((f - 1.0f) * interpolatedTime);
            }
            this.matrix.postTranslate(dx, dy);
            if (scale > 0.0f) {
                // targetRect receives sourceRect mapped after the shift but before the scale.
                this.matrix.mapRect(this.targetRect, this.sourceRect);
                this.matrix.preScale(scale, scale);
            }
        }
        t.getMatrix().set(this.matrix);
    }
}
