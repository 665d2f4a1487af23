/*
 * Holds a rounded rectangle as bounds, a corner radius and a Path built from them, with getters
 * for its edges, centre and size. setRoundRect rebuilds all three together, and the Path is
 * created on first use and then reused.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 0)
public final class RoundedRect {

    public static final int STABILITY_BITS = 8;
    @NonNull2
    public final RectF bounds = new RectF();
    @NonNull2
    public final Lazy path$delegate = LazyKt.lazy(new Function0<Path>() {
        public final Path invoke() {
            return new Path();
        }
    });
    /**
     * The corner radius, used for both x and y when the path is built; it is 0 after reset.
     */
    public float radius;

    public final float getBottom() {
        return this.bounds.bottom;
    }

    public final float getCenterX() {
        return this.bounds.centerX();
    }

    public final float getCenterY() {
        return this.bounds.centerY();
    }

    /**
     * Uses RectF.contains, so the rounded corners are ignored, the right and bottom edges are
     * excluded, and an empty rectangle contains nothing.
     */
    public final boolean containsPoint(float x, float y) {
        return this.bounds.contains(x, y);
    }

    public final float getHeight() {
        return this.bounds.height();
    }

    public final float getLeft() {
        return this.bounds.left;
    }

    @NonNull2
    public final Path getPath() {
        return (Path) this.path$delegate.getValue();
    }

    public final float getRight() {
        return this.bounds.right;
    }

    public final float getTop() {
        return this.bounds.top;
    }

    public final float getWidth() {
        return this.bounds.width();
    }

    public final void reset() {
        this.radius = 0f;
        this.bounds.setEmpty();
        this.getPath().reset();
    }

    public final void setRoundRect(float left, float top, float right, float bottom, float radius) {
        // Resetting first means invalid input leaves the shape empty instead of keeping the old
        // one. For example, left 10 and right 10 return with empty bounds and an empty path.
        this.reset();
        if (left >= right || top >= bottom) {
            return;
        }

        this.bounds.set(left, top, right, bottom);
        this.radius = radius;
        Path path = this.getPath();
        RectF rect = this.bounds;
        float cornerRadius = this.radius;
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }
}
