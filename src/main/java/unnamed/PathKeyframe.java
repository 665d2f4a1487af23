/*
 * Keyframe of points that also holds a Path curving from its start point to its end point, built
 * with the wrapped keyframe's two path control points. The constructor copies all values,
 * interpolators and frames from that keyframe and builds the path at once.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.Keyframe;

public class PathKeyframe extends Keyframe<PointF> {

    @Nullable
    public Path path;
    public final Keyframe<PointF> source;

    public PathKeyframe(LottieComposition baseLayer2, Keyframe<PointF> keyframe) {
        super(baseLayer2, keyframe.startValue, keyframe.endValue, keyframe.interpolator, keyframe.xInterpolator, keyframe.yInterpolator, keyframe.startFrame, keyframe.endFrame);
        this.source = keyframe;
        updatePath();
    }

    public void updatePath() {
        // When either end is missing or both ends are the same point, the path is left as it was,
        // which is null right after construction.
        boolean samePoint = (this.endValue == null || this.startValue == null || !this.startValue.equals(this.endValue.x, this.endValue.y)) ? false : true;
        if (this.startValue == null || this.endValue == null || samePoint) {
            return;
        }
        this.path = Utils.createPath(this.startValue, this.endValue, this.source.pathCp1, this.source.pathCp2);
    }

    @Nullable
    public Path getPath() {
        return this.path;
    }
}
