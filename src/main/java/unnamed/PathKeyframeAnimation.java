/*
 * Turns a path keyframe and a progress fraction into a point along that keyframe's path. A value
 * callback may override the result first. A keyframe with no path gives its start value. Otherwise
 * PathMeasure finds the point, extending along the tangent beyond either end of the path.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

public class PathKeyframeAnimation extends KeyframeAnimation<PointF> {
    public final PointF resultPoint = new PointF();
    public final float[] pos = new float[2];
    public final float[] tan = new float[2];

    public final PathMeasure measure = new PathMeasure();
    public PathKeyframe lastPath;

    public PathKeyframeAnimation(List<? extends Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF interpolate(Keyframe<PointF> keyframe, float progress) {
        PathKeyframe pathKeyframe = (PathKeyframe) keyframe;
        Path path = pathKeyframe.getPath();

        // The callback is consulted only when the keyframe has an end frame. If it returns null,
        // the path is used instead.
        if (valueCallback != null
                && keyframe.endFrame != null) {
            PointF value = valueCallback.getValue(pathKeyframe.startFrame, pathKeyframe.endFrame,
                    pathKeyframe.startValue, pathKeyframe.endValue, getLinearKeyframeProgress(), progress, getProgress());
            if (value != null) {
                return value;
            }
        }

        if (path == null) {
            return keyframe.startValue;
        }

        // The path is re-measured only when the keyframe changes, so repeated frames on the same
        // keyframe reuse the measured length.
        if (lastPath != pathKeyframe) {
            measure.setPath(path, false);
            lastPath = pathKeyframe;
        }

        float pathLength = measure.getLength();
        // For example, progress 0.5 on a path of length 200 gives distance 100. Progress outside 0
        // to 1 gives a distance past one end.
        float distance = progress * pathLength;
        measure.getPosTan(distance, pos, tan);

        resultPoint.set(pos[0], pos[1]);

        // Beyond either end of the path, extrapolate along the tangent.
        if (distance < 0) {
            resultPoint.offset(
                    distance * tan[0],
                    distance * tan[1]);
        } else if (distance > pathLength) {
            // For example, with progress 1.2 and length 100 the distance is 120. getPosTan pins
            // the position to the path end, and the point then moves 20 along the tangent.
            distance -= pathLength;
            resultPoint.offset(
                    distance * tan[0],
                    distance * tan[1]);
        }

        // The same PointF is returned on every call and overwritten by the next one, so callers
        // that keep it must copy it.
        return resultPoint;
    }
}
