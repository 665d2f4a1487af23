/*
 * Turns a flat array of normalized landmark coordinates (pair i at floats 2i and 2i+1) into
 * contour point lists and pixel-space measurements. Four index tables pick the points, and the
 * join and average helpers combine them into closed loops and a midline. buildContours wraps the
 * raw lists in LipGeometry for buildFaceMesh. computeFaceMetrics scales everything by the image
 * size, packs the contours into fixed 42-float arrays and derives stroke sizes from the measured
 * spans.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmStatic;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class FaceLandmarkUtils {
	/**
	 * Multiplier applied to both components of the two stroke-size pairs passed to FaceOutline.
	 */
	public static final float LANDMARK_SCALE = 1.45f;

	@NotNull
	public static final FaceLandmarkUtils INSTANCE = new FaceLandmarkUtils();

	/**
	 * Each table lists 11 pair indices in order. OUTER_LIPS_LEFT and OUTER_LIPS_TOP share their
	 * end entries, as do OUTER_LIPS_RIGHT and INNER_LIPS_BOTTOM, and the join helpers drop those
	 * duplicate ends.
	 */
	@NotNull
	public static final int[] OUTER_LIPS_LEFT = {61, 146, 91, 181, 84, 17, 314, 405, 321, 375, 291};

	@NotNull
	public static final int[] OUTER_LIPS_TOP = {61, 185, 40, 39, 37, 0, 267, 269, 270, 409, 291};

	@NotNull
	public static final int[] OUTER_LIPS_RIGHT = {78, 95, 88, 178, 87, 14, 317, 402, 318, 324, 308};

	@NotNull
	public static final int[] INNER_LIPS_BOTTOM = {78, 191, 80, 81, 82, 13, 312, 311, 310, 415, 308};

	/**
	 * Runs buildContours, then hands the result and the image size to
	 * ContourMetricsCalculator.computeCoverageMaps, whose mesh is returned.
	 */
	@JvmStatic
	@NotNull
	public static final FaceMesh buildFaceMesh(@NotNull float[] normalizedLandmarks, int imageWidth, int imageHeight) {
		LipGeometry contours = buildContours(normalizedLandmarks);
		return ContourMetricsCalculator.INSTANCE.computeCoverageMaps(contours, imageWidth, imageHeight);
	}

	@JvmStatic
	@NotNull
	public static final LipGeometry buildContours(@NotNull float[] normalizedLandmarks) {
		// 936 floats is 468 pairs at two floats each, and shorter arrays are rejected before any
		// table index is read.
		if (normalizedLandmarks.length < 936) {
			LieConstants.requireFailed("normalizedLandmarks must contain at least 468 xy pairs");
			return null;
		}
		FaceLandmarkUtils utils = INSTANCE;
		List outerTop = utils.pointsFromIndices(normalizedLandmarks, OUTER_LIPS_TOP);
		List outerLeft = utils.pointsFromIndices(normalizedLandmarks, OUTER_LIPS_LEFT);
		List innerBottom = utils.pointsFromIndices(normalizedLandmarks, INNER_LIPS_BOTTOM);
		List outerRight = utils.pointsFromIndices(normalizedLandmarks, OUTER_LIPS_RIGHT);
		// These joins keep the shared ends, so the first two lists hold 22 points each (11 plus 11
		// reversed). The third list holds the 11 midpoints of the inner-bottom and outer-right
		// tables.
		return new LipGeometry(CollectionsKt.plus((Collection) outerTop, (Iterable) CollectionsKt.asReversed(innerBottom)), CollectionsKt.plus((Collection) outerLeft, (Iterable) CollectionsKt.asReversed(outerRight)), utils.averageContours(innerBottom, outerRight));
	}

	@JvmStatic
	@NotNull
	public static final FaceOutline computeFaceMetrics(@NotNull float[] normalizedLandmarks, int imageWidth, int imageHeight) {
		// Only the image size is checked here. The landmarks must still reach pair 454, which
		// computeFaceWidth reads, so at least 910 floats are needed.
		if (imageWidth <= 0) {
			LieConstants.requireFailed("width must be > 0");
			return null;
		}
		if (imageHeight <= 0) {
			LieConstants.requireFailed("height must be > 0");
			return null;
		}
		FaceLandmarkUtils utils = INSTANCE;
		List outerTop = utils.pointsFromIndices(normalizedLandmarks, OUTER_LIPS_TOP);
		List outerLeft = utils.pointsFromIndices(normalizedLandmarks, OUTER_LIPS_LEFT);
		List innerBottom = utils.pointsFromIndices(normalizedLandmarks, INNER_LIPS_BOTTOM);
		List outerRight = utils.pointsFromIndices(normalizedLandmarks, OUTER_LIPS_RIGHT);
		// samples is the top table plus the reversed left table minus its two shared ends, 11 + 9
		// = 20 points. contourPoints is built the same way, also 20 points, which is
		// toContourArray's limit.
		List samples = utils.joinContoursReversed(outerTop, outerLeft);
		List contourPoints = utils.joinContours(innerBottom, outerRight);
		List center = utils.averageContours(innerBottom, outerRight);
		ContourPoints topLeft = (ContourPoints) CollectionsKt.first(outerTop);
		ContourPoints topRight = (ContourPoints) CollectionsKt.last(outerTop);
		// Landmark 0 sits at position 5 of OUTER_LIPS_TOP, so topCenter is that table's middle
		// entry.
		ContourPoints topCenter = (ContourPoints) outerTop.get(ArraysKt.indexOf(OUTER_LIPS_TOP, 0));
		ContourPoints centroid = utils.centroid(center);
		float centerX = (topLeft.getX() + topRight.getX()) * 0.5f;
		Iterable topIterable = (Iterable) outerTop;
		Iterator iterator = topIterable.iterator();
		// The empty-list branches here cannot be reached, because every table yields 11 points and
		// samples holds 20.
		if (!iterator.hasNext()) {
			ElementErrors.throwNoSuchElement();
			return null;
		}
		float minTopY = ((ContourPoints) iterator.next()).getY();
		while (iterator.hasNext()) {
			minTopY = Math.min(minTopY, ((ContourPoints) iterator.next()).getY());
		}
		Iterable leftIterable = (Iterable) outerLeft;
		Iterator iterator2 = leftIterable.iterator();
		if (!iterator2.hasNext()) {
			ElementErrors.throwNoSuchElement();
			return null;
		}
		float maxLeftY = ((ContourPoints) iterator2.next()).getY();
		while (iterator2.hasNext()) {
			maxLeftY = Math.max(maxLeftY, ((ContourPoints) iterator2.next()).getY());
		}
		// Horizontal span of the top table's ends, floored at 0.0001 before scaling. For example,
		// ends at x 0.40 and 0.60 in a 1000-pixel-wide image give 200.
		float faceWidth = RangesKt.coerceAtLeast(topRight.getX() - topLeft.getX(), 0.0001f) * imageWidth;
		Iterable sampleIterable = (Iterable) samples;
		Iterator iterator4 = sampleIterable.iterator();
		if (!iterator4.hasNext()) {
			ElementErrors.throwNoSuchElement();
			return null;
		}
		float maxSampleY = ((ContourPoints) iterator4.next()).getY();
		while (iterator4.hasNext()) {
			maxSampleY = Math.max(maxSampleY, ((ContourPoints) iterator4.next()).getY());
		}
		Iterable sampleIterable2 = (Iterable) samples;
		Iterator iterator6 = sampleIterable2.iterator();
		if (!iterator6.hasNext()) {
			ElementErrors.throwNoSuchElement();
			return null;
		}
		float minSampleY = ((ContourPoints) iterator6.next()).getY();
		while (iterator6.hasNext()) {
			minSampleY = Math.min(minSampleY, ((ContourPoints) iterator6.next()).getY());
		}
		// The 0.0001 floors on this and the next two spans keep them above zero even when points
		// coincide or their order flips.
		float faceHeight = RangesKt.coerceAtLeast(maxSampleY - minSampleY, 0.0001f) * imageHeight;
		float midTopToCenter = RangesKt.coerceAtLeast(centroid.getY() - minTopY, 0.0001f) * imageHeight;
		float bottomToCenter = RangesKt.coerceAtLeast(maxLeftY - centroid.getY(), 0.0001f) * imageHeight;
		FaceLandmarkUtils scaler = INSTANCE;
		// Both mid points sit on centerX. The upper one lies 58% of the way from minTopY to the
		// centroid's y, and the lower one 55% of the way from the centroid's y to maxLeftY. For
		// example, minTopY 0.50 and centroid y 0.60 give y 0.558 before scaling.
		ContourPoints midTopPoint = scaler.scalePoint(new ContourPoints(centerX, minTopY + ((centroid.getY() - minTopY) * 0.58f)), imageWidth, imageHeight);
		ContourPoints midBottomPoint = scaler.scalePoint(new ContourPoints(centerX, centroid.getY() + ((maxLeftY - centroid.getY()) * 0.55f)), imageWidth, imageHeight);
		float faceWidthForGradients = scaler.computeFaceWidth(normalizedLandmarks, imageWidth, imageHeight);
		// Each stroke height is the largest of a width-based size, a share of a vertical distance
		// and a fixed pixel floor. With faceWidth 200 and midTopToCenter 100, the base is 13 and
		// the candidates are 5.98, 10 and 1.2, so the height is 10.
		float midStrokeBaseX = 0.065f * faceWidth;
		float midStrokeHeight = Math.max(0.46f * midStrokeBaseX, Math.max(0.1f * midTopToCenter, 1.2f));
		// The lower stroke follows the same rule with its own fractions and a 1.5-pixel floor.
		// faceWidth 200 gives base 26 and a width candidate of 5.72.
		float bottomStrokeBaseX = 0.13f * faceWidth;
		float bottomStrokeHeight = Math.max(0.22f * bottomStrokeBaseX, Math.max(bottomToCenter * 0.12f, 1.5f));
		// The counts passed are 20 for samples and 11 for center. The stroke pairs are multiplied
		// by LANDMARK_SCALE, and the last four arguments are fixed fractions of faceWidth.
		return new FaceOutline(INSTANCE.toContourArray(samples, imageWidth, imageHeight), INSTANCE.toContourArray(contourPoints, imageWidth, imageHeight), INSTANCE.toContourArray(center, imageWidth, imageHeight), samples.size(), center.size(), new ContourPoints(imageWidth, imageHeight), new ContourPoints(1.0f / imageWidth, 1.0f / imageHeight), INSTANCE.scalePoint(topLeft, imageWidth, imageHeight), INSTANCE.scalePoint(topRight, imageWidth, imageHeight), INSTANCE.scalePoint(topCenter, imageWidth, imageHeight), INSTANCE.scalePoint(INSTANCE.centroid(outerLeft), imageWidth, imageHeight), midTopPoint, midBottomPoint, new ContourPoints(LANDMARK_SCALE * midStrokeBaseX, midStrokeHeight * LANDMARK_SCALE), new ContourPoints(LANDMARK_SCALE * bottomStrokeBaseX, bottomStrokeHeight * LANDMARK_SCALE), faceWidthForGradients, faceWidth, faceHeight, 0.12f * faceWidth, 0.02f * faceWidth, 0.03f * faceWidth, faceWidth * 0.15f);
	}

	// Packs up to 20 scaled points as a closed contour of 21 xy pairs, padded with the first point.
	public final float[] toContourArray(List<ContourPoints> points, int imageWidth, int imageHeight) {
		// An empty list fails in first(). With 11 points, slots 11 through 20 all hold the first
		// point; with 20 points, only slot 20 does.
		if (points.size() <= 20) {
			float[] contourArray = new float[42];
			ContourPoints firstPoint = scalePoint((ContourPoints) CollectionsKt.first(points), imageWidth, imageHeight);
			int i = 0;
			int i2 = points.size();
			while (i < i2) {
				ContourPoints it = scalePoint(points.get(i), imageWidth, imageHeight);
				int base = i * 2;
				contourArray[base] = it.getX();
				contourArray[base + 1] = it.getY();
				i++;
			}
			contourArray[points.size() * 2] = firstPoint.getX();
			contourArray[(points.size() * 2) + 1] = firstPoint.getY();
			int i3 = points.size();
			while (true) {
				i3++;
				if (i3 < 21) {
					int base2 = i3 * 2;
					contourArray[base2] = firstPoint.getX();
					contourArray[base2 + 1] = firstPoint.getY();
				} else {
					return contourArray;
				}
			}
		} else {
			LogUtils.fail("contour has ", points.size(), " points, max is 20");
			return null;
		}
	}

	/**
	 * Points are scaled to pixels before measuring, so the result is a pixel distance even when
	 * width and height differ. The distance is floored at 0.0001.
	 */
	public final float computeFaceWidth(float[] normalizedLandmarks, int imageWidth, int imageHeight) {
		ContourPoints left = scalePoint(pointAt(normalizedLandmarks, 234), imageWidth, imageHeight);
		ContourPoints right = scalePoint(pointAt(normalizedLandmarks, 454), imageWidth, imageHeight);
		return RangesKt.coerceAtLeast((float) Math.sqrt(((right.getX() - left.getX()) * (right.getX() - left.getX())) + ((right.getY() - left.getY()) * (right.getY() - left.getY()))), 0.0001f);
	}

	/**
	 * Reverses the second list, drops its first and last points, which are the ends it shares with
	 * the first list, and appends the rest, so two 11-point lists give 20. A second list of two or
	 * fewer points adds nothing.
	 */
	@NotNull
	public final List<ContourPoints> joinContours(@NotNull List<ContourPoints> contour, @NotNull List<ContourPoints> reversedRight) {
		List rightInner = CollectionsKt.dropLast(CollectionsKt.drop(CollectionsKt.asReversed(reversedRight), 1), 1);
		return CollectionsKt.plus((Collection) contour, (Iterable) rightInner);
	}

	/**
	 * Same join as joinContours, used here for the top and left tables.
	 */
	@NotNull
	public final List<ContourPoints> joinContoursReversed(@NotNull List<ContourPoints> topContour, @NotNull List<ContourPoints> leftContour) {
		List leftInner = CollectionsKt.dropLast(CollectionsKt.drop(CollectionsKt.asReversed(leftContour), 1), 1);
		return CollectionsKt.plus((Collection) topContour, (Iterable) leftInner);
	}

	/**
	 * Pointwise midpoints, truncated to the length of the shorter list.
	 */
	@NotNull
	public final List<ContourPoints> averageContours(@NotNull List<ContourPoints> contour, @NotNull List<ContourPoints> other) {
		int size = Math.min(contour.size(), other.size());
		List result = CollectionsKt.createListBuilder(size);
		for (int i = 0; i < size; i++) {
			result.add(new ContourPoints((contour.get(i).getX() + other.get(i).getX()) * 0.5f, (contour.get(i).getY() + other.get(i).getY()) * 0.5f));
		}
		return CollectionsKt.build(result);
	}

	/**
	 * Mean of the points, summed in double. An empty list makes fraction infinite and both
	 * coordinates NaN.
	 */
	public final ContourPoints centroid(List<ContourPoints> points) {
		float fraction = 1.0f / points.size();
		Iterable xSource = points;
		double sumX = 0.0d;
		for (Object element : xSource) {
			ContourPoints it = (ContourPoints) element;
			sumX += it.getX();
		}
		float meanX = ((float) sumX) * fraction;
		Iterable ySource = points;
		double sumY = 0.0d;
		for (Object element2 : ySource) {
			ContourPoints it2 = (ContourPoints) element2;
			sumY += (double) it2.getY();
		}
		return new ContourPoints(meanX, ((float) sumY) * fraction);
	}

	/**
	 * Converts a pair index to an array offset; for example, pair 61 reads floats 122 and 123.
	 */
	public final ContourPoints pointAt(float[] landmarks, int index) {
		int base = index * 2;
		return new ContourPoints(landmarks[base], landmarks[base + 1]);
	}

	/**
	 * Keeps table order, which the joins and the first, last and index lookups depend on.
	 */
	public final List<ContourPoints> pointsFromIndices(float[] landmarks, int[] indices) {
		Collection destination = new ArrayList(indices.length);
		for (int index : indices) {
			Collection target = destination;
			ContourPoints pointAt = INSTANCE.pointAt(landmarks, index);
			target.add(pointAt);
		}
		return (List) destination;
	}

	public final ContourPoints offsetPoint(ContourPoints point, float dx, float dy) {
		return new ContourPoints(point.getX() + dx, point.getY() + dy);
	}

	/**
	 * Converts normalized coordinates to pixels; for example, (0.5, 0.25) in an 800x600 image
	 * gives (400, 150).
	 */
	public final ContourPoints scalePoint(ContourPoints point, int imageWidth, int imageHeight) {
		return new ContourPoints(point.getX() * imageWidth, point.getY() * imageHeight);
	}
}
