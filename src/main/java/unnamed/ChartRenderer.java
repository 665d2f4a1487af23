/*
 * Declares mapping of timestamps and values, a transformable render context, redraw and disposal,
 * plus gesture transform callbacks.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ChartRenderer extends MultiTouchGestureHandler.TransformListener {
    long mapTimestamp(long dat);

    float mapValue(float dat);

    @NotNull
    TransformableRect getRenderContext();

    void dispose();

    void invalidate();
}
