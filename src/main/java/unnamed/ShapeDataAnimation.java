/*
 * Keyframe animation for shape data that first gives each keyframe's start and end one shared
 * position array. Resampling merges both position arrays into a sorted union without repeats and
 * copies both shapes onto it. This happens in place, in the list given to the constructor, before
 * the base class receives it. createAnimation then builds a ShapeKeyframeAnimation over the stored
 * keyframes.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ShapeDataAnimation extends BaseKeyframeAnimation<ShapeData,ShapeData> {

		public ShapeDataAnimation(List<Keyframe<ShapeData>> list) {

				super(resampleKeyframes(list));
		}


		public static Keyframe<ShapeData> resampleKeyframe(Keyframe<ShapeData> keyframe) {

				ShapeData startValue = keyframe.startValue;
				ShapeData endValue = keyframe.endValue;
				// Only keyframes with both ends present and different lengths are rebuilt.
				// Equal-length arrays are kept even if their values differ.
				if (startValue != null && endValue != null && startValue.getPositions().length != endValue.getPositions().length) {
						float[] mergedPositions = mergeSortedFloats(startValue.getPositions(), endValue.getPositions());
						keyframe = keyframe.copyWith(startValue.copyWithPositions(mergedPositions), endValue.copyWithPositions(mergedPositions));
				}
				return keyframe;
		}


		public static List<Keyframe<ShapeData>> resampleKeyframes(List<Keyframe<ShapeData>> keyframes) {

				// Writes back into the caller's list, so that list must support set. The same list
				// object is returned.
				for (int i = 0; i < keyframes.size(); i++) {

						keyframes.set(i, resampleKeyframe(keyframes.get(i)));
				}
				return keyframes;
		}


		// Merges both arrays into one sorted array without duplicate values.
		public static float[] mergeSortedFloats(float[] a, float[] b) {

				// Example: a = {0, 0.5, 1} and b = {0, 0.25, 1} sort to {0, 0, 0.25, 0.5, 1, 1},
				// and the loop keeps {0, 0.25, 0.5, 1}.
				int totalLength = a.length + b.length;
				float[] result = new float[totalLength];
				System.arraycopy(a, 0, result, 0, a.length);
				System.arraycopy(b, 0, result, a.length, b.length);
				Arrays.sort(result);

				// NaN equals nothing, so the first element is always kept, and NaN inputs, which
				// sort last, are each kept too.
				float lastValue = Float.NaN;
				int insertPosition = 0;

				for (int i = 0; i < totalLength; i++) {

						float currentValue = result[i];
						if (currentValue != lastValue) {
								// Compacting in place works because insertPosition never passes i.
								result[insertPosition++] = currentValue;
								lastValue = result[i];
						}
				}

				return Arrays.copyOfRange(result, 0, insertPosition);
		}


		@Override
		public BaseAnimation<ShapeData, ShapeData> createAnimation() {

				return new ShapeKeyframeAnimation(keyframes);
		}

}
