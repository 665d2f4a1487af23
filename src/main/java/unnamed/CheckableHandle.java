/*
 * A sticker handle that sits a fixed distance beside the midpoint of two of its container's corner
 * points and flips a checked state on each release. getCenter asks the container to fill corner
 * points 1 and 3, turns the direction between them a quarter turn and places the handle
 * handleOffset along it. containsPoint hit-tests around that computed centre. setChecked pushes
 * the state onto the drawable's state set so the drawable can show it.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class CheckableHandle extends ShadowedDrawableMarker {
    public boolean isChecked() {
        return checked;
    }

    /**
     * Writing this field directly does not touch the drawable's state; setChecked does both.
     */
    public boolean checked;

    @Override
    public PointF getCenter() {
        var owner = getTransform();
        var transform = getContainer();
        float ax = 0, ay = 0;
        float bx = 0, by = 0;
        // The owner's point is reused for each corner, so its coordinates are copied into ax/ay
        // right after the first fill and before the second fill overwrites them.
        transform.fillCornerPoint(1, owner.getPoint());
        ax = owner.getPoint().x;
        ay = owner.getPoint().y;

        transform.fillCornerPoint(3, owner.getPoint());
        bx = owner.getPoint().x;
        by = owner.getPoint().y;

        // atan2 gives the angle of the vector from b to a, and the added quarter turn makes it
        // perpendicular. Example: a=(10,0), b=(0,0) gives 0, then π/2, so cos is 0 and sin is 1,
        // and the centre (5,0) moves to (5, handleOffset).
        double alpha = (float) Math.atan2(ay - by, ax - bx);

        alpha += Math.PI / 2f;

        var centerX = (ax + bx) / 2f;
        var centerY = (ay + by) / 2f;

        var dx = handleOffset * (float) Math.cos(alpha);
        var dy = handleOffset * (float) Math.sin(alpha);

        owner.getPoint().set(centerX + dx, centerY + dy);

        return owner.getPoint();
    }

    @Override
    public void onAttach(@NonNull ControlledDrawable drawable) {

    }

    @Override
    public int getCircleSize() {
        return 1;
    }

    public void setChecked(boolean b) {
        checked = b;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // A state-list drawable picks its checked item from state_checked; the empty array
            // selects its default item.
            drawable.setState(checked ? new int[]{android.R.attr.state_checked} : new int[]{});
        }
    }

    @Override
    public void onPressUnhandled(float dx, float dy) {

    }

    @Override
    public boolean containsPoint(float dx, float dy) {
        PointF center = getCenter();
        return isInside(dx, dy, center.x, center.y);
    }

    @Override
    public void onReleaseUnhandled(float x, float y) {
        // A release the click interceptor took is ignored. Otherwise each release toggles checked
        // and notifies listeners.
        if (isContained()) return;
        setChecked(!this.checked);
        notifyChanged();
    }

    /**
     * The gap between the corner midpoint and the handle: 20 passed through
     * DensityUtils.SizeUtils.toPx.
     */
    public final float handleOffset = DensityUtils.SizeUtils.toPx(20f);

    @Override
    public void onDragUnhandled(float dx, float dy) {

    }

    public CheckableHandle(float x, float y, @NonNull StickerContainer.StickerController owner, @NonNull ControlledDrawable drawable) {
        super(x, y, owner, drawable);
    }
}
