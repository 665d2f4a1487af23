/*
 * Drives two full-width horizontal guide lines over a mesh-warped bitmap and stretches or squeezes
 * the band between them. updateBounds places the lines inside the transformed bounds and saves
 * their positions. moveHandle drags one line vertically. setRotation reads the saved positions,
 * warps the shared mesh held by getState(), refits it to the view and repositions the lines. The
 * line that is higher on screen ends up with rotation 180 and the lower one with 0, whichever
 * handle that is. setRotation reads savedCenterY, which only saveState sets, and updateBounds
 * calls saveState on both lines.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class HorizontalLineHandler extends HandleOverlay {
    public static final int STABILITY_FLAG = 8;
    @NotNull
    public final HandleOverlay.Handle bottomLine;
    @NotNull
    public final HandleOverlay.Handle topLine;
    /**
     * Scratch matrix that setRotation refills on every call with the mapping from the saved band
     * to the stretched band.
     */
    @NotNull
    public final Matrix transformMatrix = new Matrix();

    public HorizontalLineHandler(@NotNull MaskMeshDrawer state) {
        super(state);
        this.topLine = new HorizontalLine(state.getTriangleDrawable());
        this.bottomLine = new HorizontalLine(state.getTriangleDrawable());
    }

    @Override
    @NotNull
    public Handle getStartHandle() {
        return this.topLine;
    }

    @Override
    @NotNull
    public Handle getEndHandle() {
        return this.bottomLine;
    }

    /**
     * offsetX is ignored; offsetY is passed through clamp with the bounds' top and bottom to set
     * the line. The rotations are then reassigned so the line with the smaller y gets 180 and the
     * other gets 0; with equal y the moved handle gets 0. Example: dragging the top line from 650
     * to 800, below a bottom line at 750, flips it to 0 and the other line to 180.
     */
    @Override
    public void moveHandle(@NotNull Handle handle, float offsetX, float offsetY, @NotNull RectF bounds) {
        handle.setVertical(clamp(offsetY, bounds.top, bounds.bottom));
        HandleOverlay.Handle other = getOtherHandle();
        if (handle.getCenterY() < other.getCenterY()) {
            handle.setRotationValue(180.0f);
            other.setRotationValue(0.0f);
            return;
        }
        handle.setRotationValue(0.0f);
        other.setRotationValue(180.0f);
    }

    @StabilityInferred(parameters = 0)
    public static class HorizontalLine extends HandleOverlay.Handle {
        public static final int STABILITY_FLAG = 8;
        /**
         * Y captured by saveState; setRotation measures the band from these saved values, so
         * repeated rotations start from the same band instead of adding up.
         */
        public float savedCenterY;
        public float y;

        public HorizontalLine(@Nullable Drawable drawable) {
            super(drawable);
        }

        @Override
        public float getSavedCenterY() {
            return this.savedCenterY;
        }

        @Override
        public float getBottom() {
            return this.y;
        }

        @Override
        public float getCenterY() {
            return this.y;
        }

        @Override
        public float getTop() {
            return this.y;
        }

        @Override
        public void setBottom(float y) {
            this.y = y;
        }

        @Override
        public void setTop(float y) {
            this.y = y;
        }

        @Override
        public void setVertical(float y) {
            this.y = y;
        }

        @Override
        public void saveState() {
            this.savedCenterY = this.y;
        }

        @Override
        @NotNull
        public String toString() {
            return "HorizontalLine@" + hashCode() + "(my=" + this.y + ", mCacheY=" + this.savedCenterY + ")";
        }
    }

    /**
     * Resets both lines over the transformed bounds. With top 0 and height 1000, the start line
     * sits at 650 and the end line at 750. Both span x from 0 to the invalidator's width, get the
     * upper 180 and lower 0 rotations, and have their positions saved for setRotation.
     */
    @Override
    public void updateBounds() {
        RectF bounds = computeTransformedBounds();
        getStartHandle().setVertical(bounds.top + ((bounds.height() / 10.0f) * 6.5f));
        getEndHandle().setVertical(bounds.top + ((bounds.height() / 10.0f) * 7.5f));
        getStartHandle().setLeft(0.0f);
        getStartHandle().setRight(getInvalidator().getWidth());
        getEndHandle().setLeft(0.0f);
        getEndHandle().setRight(getInvalidator().getWidth());
        getStartHandle().setRotationValue(180.0f);
        getEndHandle().setRotationValue(0.0f);
        getStartHandle().saveState();
        getEndHandle().saveState();
    }

    /**
     * When there is no bitmap it returns right after storing the angle, leaving the mesh and the
     * lines untouched. The band comes from the saved line positions mapped through the transform
     * snapshot, not from the current positions, so each call warps from the same starting band.
     */
    @Override
    public void setRotation(@FloatRange(from = -50.0d, to = 50.0d) float rotation) {
        setAngle(rotation);
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        ObservableMatrix.MatrixSnapshot transformSnapshot = getTransform().getSnapshot();
        Handle upperLine;
        Handle lowerLine;
        // The upper line is whichever has the smaller current y, because a drag may have put the
        // end line above the start line.
        if (getStartHandle().getCenterY() < getEndHandle().getCenterY()) {
            upperLine = getStartHandle();
            lowerLine = getEndHandle();
        } else {
            upperLine = getEndHandle();
            lowerLine = getStartHandle();
        }
        float topEdge = mapPoint(0.0f, upperLine.getSavedCenterY(), transformSnapshot)[1];
        float bottomEdge = mapPoint(0.0f, lowerLine.getSavedCenterY(), transformSnapshot)[1];
        // The amount added to each side of the band. With rotation 40 and a band from 100 to 300,
        // moveY = 0.1 × 200 = 20 and the band becomes 80..320. Rotation -40 shrinks it to
        // 120..280. Over -50..50 the band's height changes by at most ±25%.
        float moveY = (rotation / 400.0f) * (bottomEdge - topEdge);
        RectF sourceRect = getState().getSourceRect();
        RectF targetRect = getState().getTargetRect();
        float[] vertices = getState().getMeshVertices();
        float[] pointMesh = getState().getMeshPoints();
        int meshWidth = getState().getMeshWidth();
        int meshHeight = getState().getMeshHeight();
        sourceRect.set(0.0f, topEdge, (float) bitmap.getWidth(), bottomEdge);
        targetRect.set(0.0f, topEdge - moveY, (float) bitmap.getWidth(), bottomEdge + moveY);
        this.transformMatrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.FILL);
        // The mesh has (meshWidth+1)×(meshHeight+1) points stored as interleaved x,y pairs, so the
        // y of point (row, column) is at ((row×(meshWidth+1))+column)×2+1. Each row is classified
        // only by the y of its first point.
        int rowCount = meshHeight + 1;
        for (int row = 0; row < rowCount; row++) {
            int columnCount = meshWidth + 1;
            int rowStart = columnCount * row;
            int index = rowStart * 2;
            float y = vertices[index + 1];
            if (y <= topEdge) {
                // rows above the band are shifted up
                for (int column = 0; column < columnCount; column++) {
                    int yIndex = (rowStart + column) * 2 + 1;
                    pointMesh[yIndex] = vertices[yIndex] - moveY;
                }
            } else if (y >= bottomEdge) {
                // rows below the band are shifted down
                for (int column = 0; column < columnCount; column++) {
                    int yIndex = (rowStart + column) * 2 + 1;
                    pointMesh[yIndex] = vertices[yIndex] + moveY;
                }
            } else {
                // Rows inside the band go through the rect-to-rect matrix. Both rects span
                // 0..bitmap width, so x is unchanged and y is scaled, which stretches the band
                // smoothly between the shifted rows.
                this.transformMatrix.mapPoints(pointMesh, index, vertices, index, columnCount);
            }
        }
        // The stretched band is mapped through the transform to get the new line positions.
        getTransform().mapRect(targetRect);
        upperLine.setVertical(targetRect.top);
        lowerLine.setVertical(targetRect.bottom);
        // sourceRect is reused: it is refilled from the warped points, mapped through the
        // transform, and then fitted with CENTER into the invalidator's width and height, so the
        // enlarged or shrunken image fits the view.
        getState().setRectFromPoints(pointMesh, sourceRect);
        getTransform().mapRect(sourceRect);
        targetRect.set(0.0f, 0.0f, (float) getInvalidator().getWidth(), (float) getInvalidator().getHeight());
        getMatrix().setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
        // When the fit changes anything, the lines are moved by the same matrix so they stay on
        // the band.
        if (!getMatrix().isIdentity()) {
            sourceRect.set(0.0f, upperLine.getCenterY(), (float) getInvalidator().getWidth(), lowerLine.getCenterY());
            getMatrix().mapRect(targetRect, sourceRect);
            upperLine.setVertical(targetRect.top);
            lowerLine.setVertical(targetRect.bottom);
        }
        invalidate();
    }

    /**
     * Orders the two line ys so outBounds.top <= outBounds.bottom whichever handle is higher; the
     * rect spans the full width.
     */
    @Override
    public void computeBounds(@NotNull RectF outBounds) {
        float top = getStartHandle().getCenterY();
        float bottom = getEndHandle().getCenterY();
        if (top > bottom) {
            float temp = bottom;
            bottom = top;
            top = temp;
        }
        outBounds.set(0.0f, top, (float) getInvalidator().getWidth(), bottom);
    }

    @Override
    public boolean hitTest(@NotNull Handle handle, float x, float y) {
        float centerY = handle.getCenterY();
        float top = centerY - handle.getHeightValue() / 2.0f;
        // A hit lies within half the handle's height of the line's y, bounds inclusive; x is ignored.
        return y <= centerY + handle.getHeightValue() / 2.0f && top <= y;
    }
}
