package unnamed;

/**
 * Also receives transform changes as a TransformListener. Timestamps map as long values, data
 * values as float.
 */
public interface ChartRenderer extends TransformTracker.TransformListener {
    long mapTimestamp(long dat);

    float mapValue(float dat);

    @NotNull
    TransformableRect getRenderContext();

    void dispose();

    void invalidate();
}
