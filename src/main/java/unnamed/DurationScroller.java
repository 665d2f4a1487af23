/*
 * A Scroller in which every scroll started through startScroll lasts the stored duration, 800 ms
 * unless setDuration changes it. A new duration affects only scrolls started afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    public int duration;

    public DurationScroller(Context context) {
        super(context);
        this.duration = 800;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int i, int i2, int i3, int i4) {
        super.startScroll(i, i2, i3, i4, duration);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.duration = 800;
    }

    public DurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
        this.duration = 800;
    }

    /**
     * The duration argument passed in is ignored in favour of the field, so both startScroll
     * overloads run for the same length.
     */
    @Override
    public void startScroll(int i, int i2, int i3, int i4, int duration) {
        super.startScroll(i, i2, i3, i4, this.duration);
    }
}
