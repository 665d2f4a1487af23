/*
 * Interpolates PointF values between a keyframe's start and end, and lets an installed value
 * callback override the result.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public class PointFKeyframeEvaluator extends KeyframeAnimation<PointF> {
  // Reused so that no new PointF is allocated on every call.
  public final PointF pointResult = new PointF();

  public PointFKeyframeEvaluator(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override
  public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
	// This form uses the same progress for x and y.
	return getValue(keyframe, keyframeProgress, keyframeProgress, keyframeProgress);
  }
  
  @Override
  public PointF getValue(Keyframe<PointF> keyframe, float progress, float interpolatedKeyframeProgressX, float interpolatedKeyframeProgressY) {
	// If either end is missing, CoroutineErrors.fail is called and null is returned.
	if (keyframe.startValue == null || keyframe.endValue == null) {
	  CoroutineErrors.fail("Missing values for keyframe.");
	  return null;
	}

	PointF startValue = keyframe.startValue;
	PointF endValue = keyframe.endValue;
	// A non-null callback result wins over interpolation.
	PointF ret = valueCallback != null
		? valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, startValue, endValue, progress, getLinearProgress(),
		getProgress()) : null;
	if (ret != null) {
	  return ret;
	}

	// Each axis uses its own progress. Example: start (0, 0), end (10, 20), x progress 0.5, y
	// progress 0.25 gives (5, 5). The next call overwrites the shared pointResult, so callers must
	// copy it to keep it.
	pointResult.set(startValue.x + interpolatedKeyframeProgressX * (endValue.x - startValue.x),
		startValue.y + interpolatedKeyframeProgressY * (endValue.y - startValue.y));

	return pointResult;
	}
}
