/*
 * Builds 2D triangle meshes for face overlays from a flat array of 468 landmark x,y pairs, which
 * landmarkPoint maps from [0, 1] into a [-1, 1] space with y pointing up. Outline, cheek and
 * warped meshes are emitted as five-float vertices (x, y, u, v, alpha), clipped to the convex hull
 * of all landmarks and, for some meshes, cut around eye, brow, lip and nose hulls before being
 * copied into direct FloatBuffers. Spot meshes take a separate path: a seeded Random scatters
 * candidates in landmark-anchored ellipses, rejects those in blocked hulls or too close to others,
 * keeps a spaced subset, and tessellates each into faded rings with (x, y, alpha, shade, warmth)
 * vertices. No state outlives a call; the one ordering rule is that a single Random is drawn in a
 * fixed sequence, so the same landmarks, level and seed reproduce the same spots.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import kotlin.ranges.RangesKt;

public final class FaceGeometry2 {
  /**
   * Landmarks are read as x,y pairs, so hasEnoughLandmarks needs at least 936 floats; faceHull and
   * allLandmarkIndices walk exactly this many indexes.
   */
  public static final int LANDMARK_COUNT = 468;
  public static final int COORDS_PER_LANDMARK = 2;
  public static final int BYTES_PER_FLOAT = Float.BYTES;
  /**
   * scaledRadius multiplies the mouth width by clamped openness and this factor, so width 0.4 at
   * openness 1 gives a spread of 0.048.
   */
  public static final float MIN_SCALE = 0.12f;
  /**
   * Lower bound of clampScale; MAX_SCALE below is its upper bound.
   */
  public static final float MIN_RADIUS_SCALE = 0.12f;
  public static final float MAX_SCALE = 1.55f;
  /**
   * Last multiplier on each spot radius in createSpot, applied after the sizeScale clamp.
   */
  public static final float SIZE_MULTIPLIER = 1.02f;
  public static final float HEAD_YAW_MARGIN = 0.025f;

  /**
   * clampScale divides the face span by this, so a span of 0.6 gives a spot scale of exactly 1.
   */
  public static final float SCALE_REFERENCE = 0.6f;
  /**
   * The eye, brow and nose index sets are only turned into convex hulls, so their order does not
   * change the result.
   */
  public static final int[] LEFT_EYE = new int[] {
      263, 249, 390, 373, 374, 380, 381, 382, 362, 466, 388, 387, 386, 385, 384, 398
  };
  public static final int[] RIGHT_EYE = new int[] {
      33, 7, 163, 144, 145, 153, 154, 155, 133, 246, 161, 160, 159, 158, 157, 173
  };
  /**
   * Unlike the hull-only sets, the order here matters: addContourBand walks this set as a closed
   * loop and pairs entry i with entry i of LIPS_INNER, so both sets must keep 20 entries in
   * matching order.
   */
  public static final int[] LIPS_OUTER = new int[] {
      61, 146, 91, 181, 84, 17, 314, 405, 321, 375, 291, 409, 270, 269, 267, 0, 37, 39, 40, 185
  };
  public static final int[] LIPS_INNER = new int[] {
      78, 95, 88, 178, 87, 14, 317, 402, 318, 324, 308, 415, 310, 311, 312, 13, 82, 81, 80, 191
  };
  public static final int[] LEFT_EYEBROW = new int[] {
      276, 283, 282, 295, 285, 300, 293, 334, 296, 336
  };
  public static final int[] RIGHT_EYEBROW = new int[] {
      46, 53, 52, 65, 55, 70, 63, 105, 66, 107
  };
  public static final int[] NOSE_CONTOUR = new int[] {
      1, 2, 4, 5, 19, 94, 97, 98, 326, 327
  };

  /**
   * Full-strength outline whose outer contour is spread by openness in [0, 1].
   */
  public static VertexData buildMeshScaled(float[] landmarks, float openness) {
    return buildOutlineMesh(landmarks, openness, 1.0f);
  }

  /**
   * Openness 0 makes scaledRadius return 0, so the outer contour stays on the landmarks.
   */
  public static VertexData buildClosedOutlineMesh(float[] landmarks) {
    return buildOutlineMesh(landmarks, 0.0f, 1.0f);
  }

  /**
   * Returns an empty mesh for null or short landmark arrays; otherwise builds a filled band
   * between the two lip contours with feathered edges on both sides, then clips it to the face
   * hull.
   */
  public static VertexData buildOutlineMesh(float[] landmarks, float openness, float strengthScale) {
    if (!hasEnoughLandmarks(landmarks)) {
      return VertexData.empty();
    }

    List<Float> vertices = new ArrayList();
    float[] bounds = landmarkBounds(landmarks, LIPS_OUTER);
    // Width and height are floored at 0.0001 so a collapsed contour still yields finite band
    // widths.
    float width = Math.max(0.0001f, bounds[2] - bounds[0]);
    float height = Math.max(0.0001f, bounds[3] - bounds[1]);
    // Example: width 0.4 and openness 0.5 give 0.4 * 0.5 * 0.12 = 0.024; openness 0 or below gives
    // exactly 0.
    float openHalfHeight = scaledRadius(width, openness);
    // strengthScale is clamped to [0, 2] and only scales the outer feather; the inner one stays
    // fixed.
    float strength = RangesKt.coerceIn(strengthScale, 0.0f, 2.0f);
    // Each feather is limited by both dimensions: width 0.4 and height 0.1 give an outer base of
    // min(0.014, 0.018) = 0.014 and an inner width of min(0.01, 0.012) = 0.01.
    float baseOuterWidth = Math.min(width * 0.035f, height * 0.18f);
    float outerWidth = baseOuterWidth * strength;
    float innerWidth = Math.min(width * 0.025f, height * 0.12f);
    float[] center = centroidOf(landmarks, LIPS_OUTER);
    float[][] outer = gatherLandmarkPoints(landmarks, LIPS_OUTER);
    float[][] inner = gatherLandmarkPoints(landmarks, LIPS_INNER);

    float[][] movedOuter;
    // A zero spread keeps the original points, so edgeAlpha weighting is only applied when the
    // contour is actually moved.
    if (openHalfHeight > 0.0f) {
      movedOuter = offsetContourOutward(outer, center, width, openHalfHeight);
    } else {
      movedOuter = outer;
    }

    addContourBand(vertices, movedOuter, inner, center, outerWidth, innerWidth);
    // false skips eye holes, so only the face-hull clip trims the band.
    return buildVertexMesh(vertices, landmarks, false);
  }

  /**
   * Returns one [-1, 1]-space point per index, in the same order as the indexes.
   */
  public static float[][] gatherLandmarkPoints(float[] landmarks, int[] indexes) {
    float[][] points = new float[indexes.length][2];

    for (int i = 0; i < indexes.length; ++i) {
      points[i] = landmarkPoint(landmarks, indexes[i]);
    }

    return points;
  }

  /**
   * For each contour segment emits six triangles (18 vertices): two opaque ones bridging outer and
   * inner contours, two fading from the outer contour to a copy pushed away from center, and two
   * fading from the inner contour to a copy pulled toward it; u and v stay at 0.5 throughout.
   */
  public static void addContourBand(
      List<Float> vertices,
      float[][] outer,
      float[][] inner,
      float[] center,
      float outerWidth,
      float innerWidth) {
    // The count comes from LIPS_OUTER, so both arrays must hold at least 20 points; the modulo
    // wraps the last segment back to entry 0 to close the loop.
    for (int i = 0; i < LIPS_OUTER.length; ++i) {
      int next = (i + 1) % LIPS_OUTER.length;
      float[] o0 = outer[i];
      float[] o1 = outer[next];
      float[] i0 = inner[i];
      float[] i1 = inner[next];
      // Outer feather points move away from the centroid by outerWidth, inner ones toward it by
      // innerWidth, along the centroid-to-point direction rather than the contour normal.
      float[] oo0 = pushPoint(o0, center, outerWidth, true);
      float[] oo1 = pushPoint(o1, center, outerWidth, true);
      float[] ii0 = pushPoint(i0, center, innerWidth, false);
      float[] ii1 = pushPoint(i1, center, innerWidth, false);
      // Alpha 1 on both contours makes this strip fully opaque.
      addVertex(vertices, o0[0], o0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, i0[0], i0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, i1[0], i1[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, o0[0], o0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, i1[0], i1[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, o1[0], o1[1], 0.5f, 0.5f, 1.0f);
      // The pushed points carry alpha 0, so these two triangles fade outward across outerWidth.
      addVertex(vertices, o0[0], o0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, oo0[0], oo0[1], 0.5f, 0.5f, 0.0f);
      addVertex(vertices, oo1[0], oo1[1], 0.5f, 0.5f, 0.0f);
      addVertex(vertices, o0[0], o0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, oo1[0], oo1[1], 0.5f, 0.5f, 0.0f);
      addVertex(vertices, o1[0], o1[1], 0.5f, 0.5f, 1.0f);
      // Inner feather triangles fade from the inner contour (alpha 1) toward the centroid (alpha
      // 0).
      addVertex(vertices, i0[0], i0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, ii1[0], ii1[1], 0.5f, 0.5f, 0.0f);
      addVertex(vertices, ii0[0], ii0[1], 0.5f, 0.5f, 0.0f);
      addVertex(vertices, i0[0], i0[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, i1[0], i1[1], 0.5f, 0.5f, 1.0f);
      addVertex(vertices, ii1[0], ii1[1], 0.5f, 0.5f, 0.0f);
    }
  }

  /**
   * Moves each contour point along its local normal by amount times edgeAlpha; the normal comes
   * from the chord between the two neighbours, not from the point itself.
   */
  public static float[][] offsetContourOutward(
      float[][] contour, float[] center, float scale, float amount) {
    float[][] moved = new float[contour.length][2];

    for (int i = 0; i < contour.length; ++i) {
      // Adding contour.length before the modulo keeps the previous index non-negative at i = 0.
      float[] prev = contour[(contour.length + i - 1) % contour.length];
      float[] cur = contour[i];
      float[] next = contour[(i + 1) % contour.length];
      // ty holds the negated y delta, so (ty, tx) is (-dy, dx), the chord direction turned 90
      // degrees.
      float tx = next[0] - prev[0];
      float ty = -(next[1] - prev[1]);
      float len = Math.max(0.0001f, (float) Math.sqrt(ty * ty + tx * tx));
      // Normal of the tangent, flipped to point away from the center.
      float nx = ty / len;
      float ny = tx / len;
      // A negative dot with the centroid-to-point vector means the normal faces inward, so the
      // flip keeps every move outward.
      float dot = (cur[0] - center[0]) * nx + (cur[1] - center[1]) * ny;
      if (dot < 0.0f) {
        nx = -nx;
        ny = -ny;
      }

      // Example: weight 0.93 with amount 0.024 moves the point about 0.022 along the normal.
      float weight = edgeAlpha(cur, center, scale, i);
      moved[i][0] = cur[0] + nx * amount * weight;
      moved[i][1] = cur[1] + ny * amount * weight;
    }

    return moved;
  }

  /**
   * Weight for offsetContourOutward: contour entries 0 and 10 get a fixed 0.62; points with
   * smaller y than the centroid get 0.66 to 1.0, rising as they near the centroid's x; the rest
   * get 0.35 to 0.57, rising with distance.
   */
  public static float edgeAlpha(float[] point, float[] center, float scale, int index) {
    if (index == 0 || index == 10) {
      return 0.62f;
    } else {
      float width = Math.max(scale * 0.5f, 0.0001f);
      float distFactor = clamp01(Math.abs(point[0] - center[0]) / width);
      float nearFactor = 1.0f - distFactor;
      // Example with scale 0.4 (half-width 0.2) and dx 0.1: distFactor 0.5, so the first branch
      // gives (0.225 + 0.55) * 1.2 = 0.93 and the second 0.5 * 0.22 + 0.35 = 0.46.
      return point[1] < center[1] ? Math.min(1.0f, (nearFactor * 0.45f + 0.55f) * 1.2f) : distFactor * 0.22f + 0.35f;
    }
  }

  /**
   * Plain average of the indexed points in [-1, 1] space, each index weighted equally.
   */
  public static float[] centroidOf(float[] landmarks, int[] indexes) {
    float[] sum = new float[] { 0.0f, 0.0f };

    for (int index : indexes) {
      float[] point = landmarkPoint(landmarks, index);
      sum[0] += point[0];
      sum[1] += point[1];
    }

    return new float[] {sum[0] / (float) indexes.length, sum[1] / (float) indexes.length};
  }

  /**
   * Returns {minX, minY, maxX, maxY}; the starting values are the float extremes, so any real
   * point replaces them.
   */
  public static float[] landmarkBounds(float[] landmarks, int[] indexes) {
    float minX = Float.MAX_VALUE;
    float minY = Float.MAX_VALUE;
    float maxX = -3.4028235E38F;
    float maxY = -3.4028235E38F;

    for (int index : indexes) {
      float[] point = landmarkPoint(landmarks, index);
      minX = Math.min(minX, point[0]);
      minY = Math.min(minY, point[1]);
      maxX = Math.max(maxX, point[0]);
      maxY = Math.max(maxY, point[1]);
    }

    return new float[] {minX, minY, maxX, maxY};
  }

  /**
   * Cheek mesh with dry fixed at 1.0, which clampIntensity leaves unchanged.
   */
  public static VertexData buildCheekMeshDefault(
      float[] landmarks,
      float width,
      float height,
      float scale,
      float verticalBias,
      float inwardBias) {
    return buildCheekMesh(landmarks, 1.0f, width, height, scale, verticalBias, inwardBias);
  }

  /**
   * Places one rotated, fading ellipse over each of landmarks 205 and 425, shifted by the given
   * offsets, then clips to the face hull and cuts both eyes out.
   */
  public static VertexData buildCheekMesh(
      float[] landmarks,
      float dry,
      float width,
      float height,
      float scale,
      float verticalBias,
      float inwardBias) {
    if (!hasEnoughLandmarks(landmarks)) {
      return VertexData.empty();
    } else {
      float faceScale = faceScale(landmarks);
      // Clamped to [0.45, 1.8] and passed as the aspect of addEllipseVertices, which stretches
      // each ellipse vertically after rotation.
      float warmth = clampIntensity(dry);
      float scaledWidth = width * faceScale;
      float scaledHeight = height * faceScale;
      // Despite the name, this feeds nudgeX, a horizontal shift: positive values move each cheek
      // center away from centerX, negative toward it.
      float scaledInward = verticalBias * faceScale;
      float centerX = faceCenterX(landmarks);
      // Yaw in [0, 1] is passed as roundness, pulling both radii toward the larger one as the head
      // turns.
      float yaw = headYaw(landmarks);
      // Example: faceScale 0.8 and scale 1 give radii 0.176 by 0.104.
      float radiusX = 0.22f * faceScale * scale;
      float radiusY = 0.13f * faceScale * scale;
      float[] leftCheek = offsetPoint(landmarkPoint(landmarks, 205), scaledWidth, scaledHeight);
      float[] rightCheek = offsetPoint(landmarkPoint(landmarks, 425), scaledWidth, scaledHeight);
      leftCheek = nudgeX(leftCheek, centerX, scaledInward);
      rightCheek = nudgeX(rightCheek, centerX, scaledInward);
      // signedOffset adds -inwardBias on the left of centerX and +inwardBias on the right, on top
      // of the base -10 and +10 degree tilts.
      float leftAngle = -10.0f + signedOffset(leftCheek[0], centerX, inwardBias);
      float rightAngle = 10.0f + signedOffset(rightCheek[0], centerX, inwardBias);
      List<Float> vertices = new ArrayList();
      addEllipseVertices(vertices, leftCheek, radiusX, radiusY, leftAngle, 0.9f, warmth, yaw);
      addEllipseVertices(vertices, rightCheek, radiusX, radiusY, rightAngle, 0.9f, warmth, yaw);
      // true also cuts inflated eye hulls out after the face-hull clip.
      return buildVertexMesh(vertices, landmarks, true);
    }
  }

  /**
   * Same as buildWarpedMeshLevel with inwardBias 1.0.
   */
  public static VertexData buildWarpedMesh(
      float[] landmarks,
      int level,
      float dry,
      float width,
      float height,
      float curveBias,
      float gapBias) {
    return buildWarpedMeshLevel(landmarks, level, dry, width, height, curveBias, gapBias, 1.0f);
  }

  /**
   * Layers ten fading ellipses over nose, cheek, jaw and under-eye anchors (thirteen at level 6),
   * each alpha a share of config.glowStrength, then clips to the face hull and cuts all feature
   * holes.
   */
  public static VertexData buildWarpedMeshLevel(
      float[] landmarks,
      int level,
      float dry,
      float width,
      float height,
      float curveBias,
      float gapBias,
      float inwardBias) {
    if (!hasEnoughLandmarks(landmarks)) {
      return VertexData.empty();
    } else {
      ShapeConfig config = configFor(level);
      // configFor gives glowStrength 0 for levels 2, 3, 4 and any unlisted level, so only levels
      // 1, 5 and 6 reach the geometry below.
      if (config.glowStrength <= 0.0F) {
        return VertexData.empty();
      } else {
        float faceScale = faceScale(landmarks);
        float warmth = clampIntensity(dry);
        float scaledWidth = faceScale * width;
        float scaledHeight = faceScale * height;
        float scaledInward = faceScale * gapBias;
        float centerX = faceCenterX(landmarks);
        float yaw = headYaw(landmarks);
        float[] cheekLeft = landmarkPoint(landmarks, 6);
        float[] cheekRight = landmarkPoint(landmarks, 197);
        // Anchor 46% of the way from landmark 6 toward landmark 2, then shifted by the scaled
        // offsets.
        float[] cheekMidLeft =
            offsetPoint(
                lerp2(cheekLeft, landmarkPoint(landmarks, 2), 0.46f),
                scaledWidth,
                scaledHeight);
        float[] cheekUpper =
            offsetPoint(lerp2(cheekLeft, cheekRight, 0.62f), scaledWidth, scaledHeight + 0.01f * faceScale);
        // pickExtremeLandmark takes the smaller-x of 205 and 425 for the left anchor and the
        // larger-x for the right, so each side stays correct even if the pair swaps on screen.
        float[] jawLeft =
            nudgeX(
                offsetPoint(
                    pickExtremeLandmark(landmarks, 205, 425, -1), scaledWidth, scaledHeight - 0.01f * faceScale),
                centerX,
                scaledInward);
        float[] jawRight =
            nudgeX(
                offsetPoint(
                    pickExtremeLandmark(landmarks, 205, 425, 1), scaledWidth, scaledHeight - 0.01f * faceScale),
                centerX,
                scaledInward);
        // Each under-eye anchor blends the same-side picks of two landmark pairs at 46%, placed
        // 0.012 face units above the shared vertical offset.
        float[] eyeUpperLeft =
            nudgeX(
                offsetPoint(
                    lerp2(
                        pickExtremeLandmark(landmarks, 117, 346, -1),
                        pickExtremeLandmark(landmarks, 123, 352, -1),
                        0.46f),
                    scaledWidth,
                    scaledHeight + 0.012f * faceScale),
                centerX,
                scaledInward);
        float[] eyeUpperRight =
            nudgeX(
                offsetPoint(
                    lerp2(
                        pickExtremeLandmark(landmarks, 117, 346, 1),
                        pickExtremeLandmark(landmarks, 123, 352, 1),
                        0.46f),
                    scaledWidth,
                    scaledHeight + 0.012f * faceScale),
                centerX,
                scaledInward);
        // Both mid anchors start from the same point and move 46% toward their own jaw anchor,
        // which puts them on opposite sides.
        float[] midLeft = lerp2(cheekMidLeft, jawLeft, 0.46f);
        float[] midRight = lerp2(cheekMidLeft, jawRight, 0.46f);
        // Each is -inwardBias or +inwardBias, set by the side of centerX on which the jaw anchor
        // lies.
        float leftOffset = signedOffset(jawLeft[0], centerX, inwardBias);
        float rightOffset = signedOffset(jawRight[0], centerX, inwardBias);
        List<Float> vertices = new ArrayList();
        // Alpha shares of glowStrength: 0.58 here, 0.36 for the upper one, 0.46 for the mid pair,
        // the full value for the jaw pair, 0.58 for the under-eye pair.
        addEllipseVertices(vertices, cheekMidLeft, 0.12f * faceScale * curveBias, 0.165f * faceScale * curveBias, 0.0f, config.glowStrength * 0.58f, warmth, yaw);
        addEllipseVertices(vertices, cheekUpper, 0.095f * faceScale * curveBias, 0.105f * faceScale * curveBias, 0.0f, config.glowStrength * 0.36f, warmth, yaw);

        // The mid ellipses tilt by 35% of the side offset plus a fixed 5 degrees outward per side.
        float midLeftAngle = leftOffset * 0.35f - 5.0f;
        float midRightAngle = 0.35f * rightOffset + 5.0f;
        addEllipseVertices(vertices, midLeft, 0.18f * faceScale * curveBias, 0.072f * faceScale * curveBias, midLeftAngle, config.glowStrength * 0.46f, warmth, yaw);
        addEllipseVertices(vertices, midRight, 0.18f * faceScale * curveBias, 0.072f * faceScale * curveBias, midRightAngle, config.glowStrength * 0.46f, warmth, yaw);

        addEllipseVertices(vertices, jawLeft, 0.255f * faceScale * curveBias, 0.132f * faceScale * curveBias, leftOffset - 8.0f, config.glowStrength, warmth, yaw);
        addEllipseVertices(vertices, jawRight, 0.255f * faceScale * curveBias, 0.132f * faceScale * curveBias, rightOffset + 8.0f, config.glowStrength, warmth, yaw);

        addEllipseVertices(vertices, eyeUpperLeft, 0.21f * faceScale * curveBias, 0.08f * faceScale * curveBias, leftOffset - 7.0f, config.glowStrength * 0.58f, warmth, yaw);
        addEllipseVertices(vertices, eyeUpperRight, 0.21f * faceScale * curveBias, 0.08f * faceScale * curveBias, rightOffset + 7.0f, config.glowStrength * 0.58f, warmth, yaw);
        // Level 6 adds a wide ellipse at landmark 151 and larger, fainter copies over the two mid
        // anchors.
        if (config.level == 6) {
          addEllipseVertices(vertices, offsetPoint(landmarkPoint(landmarks, 151), scaledWidth, scaledHeight + 0.02f * faceScale), 0.28f * faceScale * curveBias, 0.07f * faceScale * curveBias, 0.0f, config.glowStrength * 0.28f, warmth, yaw);
          addEllipseVertices(vertices, midLeft, 0.22f * faceScale * curveBias, 0.088f * faceScale * curveBias, midLeftAngle, config.glowStrength * 0.3f, warmth, yaw);
          addEllipseVertices(vertices, midRight, 0.22f * faceScale * curveBias, 0.088f * faceScale * curveBias, midRightAngle, config.glowStrength * 0.3f, warmth, yaw);
        }

        // Unlike buildVertexMesh, this cuts eyes, brows, lips and nose out of the clipped mesh.
        return buildFilledMesh(vertices, landmarks);
      }
    }
  }

  /**
   * Seed 0 and spread 1.0; clampIntensity raises spread 1.0 to nothing, so spot aspect stays at 1.
   */
  public static SpotMesh generateDefaultFaceSpots(
      float[] landmarks,
      int level,
      float intensity,
      float centerInset,
      float cheekRadius,
      float extraLift,
      float size,
      float scale) {
    return generateUnseededFaceSpots(landmarks, level, intensity, 1.0f, centerInset, cheekRadius, extraLift, size, scale);
  }

  /**
   * Passes seed 0L, so the layout depends only on landmarks and level.
   */
  public static SpotMesh generateUnseededFaceSpots(
      float[] landmarks,
      int level,
      float intensity,
      float spread,
      float centerInset,
      float cheekRadius,
      float extraLift,
      float size,
      float scale) {
    return buildSpots(landmarks, level, intensity, 0L, spread, centerInset, cheekRadius, extraLift, size, scale);
  }

  /**
   * The caller's seed is mixed with a landmark hash in computeSeed, so equal inputs reproduce the
   * same spots.
   */
  public static SpotMesh generateFaceSpots(
      float[] landmarks,
      int level,
      float intensity,
      long seed,
      float spread,
      float centerInset,
      float cheekRadius,
      float extraLift,
      float size,
      float scale) {
    return buildSpots(landmarks, level, intensity, seed, spread, centerInset, cheekRadius, extraLift, size, scale);
  }

  /**
   * Scatters candidates over feature ellipses and per-side inner regions, keeps a spaced subset
   * sized by intensity, scales the radii by face span and tessellates each spot; returns an empty
   * mesh for short landmarks or intensity at or below 0.
   */
  public static SpotMesh buildSpots(
      float[] landmarks,
      int level,
      float intensity,
      long seed,
      float spread,
      float centerInset,
      float cheekRadius,
      float extraLift,
      float size,
      float scale) {
    if (!hasEnoughLandmarks(landmarks)) {
      return SpotMesh.createEmpty();
    } else {
      float intensityClamped = clamp01(intensity);
      if (intensityClamped <= 0.0F) {
        return SpotMesh.createEmpty();
      } else {
        ShapeConfig config = configFor(level);
        float faceScale = faceScale(landmarks);
        // Example: a span of 0.8 gives 0.8 / 0.6 = 1.333, inside [0.12, 1.55]; this scales only
        // the final radii.
        float geoScale = clampScale(faceSpan(landmarks));
        float insetScaled = faceScale * centerInset;
        float cheekScaled = faceScale * cheekRadius;
        float sizeScaled = faceScale * size;
        // Example: level 1 (220 spots) at intensity 0.5 keeps 110.
        int targetCounts = spotCountFor(config, intensityClamped);
        // Clamped to [0.45, 1.8] and used as the vertical aspect of every spot.
        float drynessClamped = clampIntensity(spread);
        float yaw = headYaw(landmarks);
        HullSet hulls = buildFaceShape(landmarks, faceScale, yaw);
        // The Random below is drawn by all three placement passes in turn, so reordering the
        // passes or the draws inside them changes every layout for a given seed.
        long generatedSeed = computeSeed(landmarks, config.level, seed);
        Random random = new Random(generatedSeed);
        List<Spot> candidates = new ArrayList(config.spotCount);
        List<float[]> anchorPoints = new ArrayList(config.spotCount);
        // Example for level 1: round(220 * 0.11) = 24 go to the central feature ellipses and 196
        // to the sides, 98 each; an odd remainder goes right.
        int purePinkCount = scaledCount(config.spotCount, config);
        int mixedCount = config.spotCount - purePinkCount;
        int mixedLeft = mixedCount / 2;
        int mixedRight = mixedCount - mixedLeft;
        // Positional arguments: extraLift lands in the geoScale parameter of the region builders
        // and in sizeScale of placeSpotsInRegions, and drynessClamped lands in aspect;
        // anchorPoints is shared, so later passes keep clear of earlier spots.
        placeSpotsInRegions(
            candidates, anchorPoints,
            buildFeatureEllipses(
                landmarks,
                config,
                insetScaled,
                cheekScaled,
                extraLift,
                scale,
                yaw),
            purePinkCount,
            config,
            faceScale,
            extraLift,
            drynessClamped,
            yaw,
            hulls,
            random);
        placeSpotsInRegions(
            candidates, anchorPoints,
            buildInnerRegions(
                landmarks,
                config,
                -1,
                insetScaled,
                cheekScaled,
                sizeScaled,
                extraLift,
                scale,
                yaw),
            mixedLeft,
            config,
            faceScale,
            extraLift,
            drynessClamped,
            yaw,
            hulls,
            random);
        placeSpotsInRegions(
            candidates, anchorPoints,
            buildInnerRegions(
                landmarks,
                config,
                1,
                insetScaled,
                cheekScaled,
                sizeScaled,
                extraLift,
                scale,
                yaw),
            mixedRight,
            config,
            faceScale,
            extraLift,
            drynessClamped,
            yaw,
            hulls,
            random);
        // Failed placement tries are dropped, so fewer candidates than requested can exist.
        int selectedCount = Math.min(targetCounts, candidates.size());
        List<Spot> selected = selectSpots(candidates, selectedCount, faceScale, config);
        // Capacity covers the largest spot: 14 segments * 15 vertices * 5 floats = 1050 = 15 * 70
        // floats.
        FloatList2 vertices = new FloatList2(selected.size() * 15 * 70);
        float maxSize = 0.0F;
        int anchorCount = 0;

        for (Spot spot : selected) {
          // Only the radii are scaled; the large-spot test below uses the unscaled spot so it
          // matches the thresholds used during selection.
          Spot scaledSpot = scaleSpot(spot, geoScale);
          maxSize = Math.max(maxSize, scaledSpot.maxRadius());
          if (isLargeSpot(spot, config, faceScale)) {
            ++anchorCount;
          }

          appendSpot(vertices, scaledSpot);
        }

        // Centers are shared between scaled and unscaled spots, so the distance is measured on the
        // same points that were drawn.
        return packSpotResult(vertices, selected.size(), maxSize, anchorCount, minSpotDistance(selected, config, faceScale));
      }
    }
  }

  /**
   * Returns four weighted ellipses around the nose line (five when cheekAlpha is positive) that
   * receive the central share of spots; weights only steer distributeCounts.
   */
  public static EllipseRegion[] buildFeatureEllipses(
      float[] landmarks,
      ShapeConfig config,
      float widthScaled,
      float heightScaled,
      float geoScale,
      float scaleAmount,
      float yaw) {
    float faceScale = faceScale(landmarks);
    float[] nose = landmarkPoint(landmarks, 6);
    float[] noseBottom = landmarkPoint(landmarks, 197);
    float[] noseCenter = landmarkPoint(landmarks, 2);
    float[] brightLeft = pickExtremeLandmark(landmarks, 98, 327, -1);
    float[] brightRight = pickExtremeLandmark(landmarks, 98, 327, 1);
    // Example: sizeScale 0.94 gives 0.0829, so each side ellipse weighs 0.058.
    float radiusBoost = config.sizeScale * 0.035f + 0.05f;
    List<EllipseRegion> regions = new ArrayList();
    float lift = 0.006f * faceScale;
    // The vertical offset grows with yaw by 0.012 face units per unit of yaw.
    float[] dryCheek = offsetPoint(lerp2(nose, noseCenter, 0.24f), widthScaled, faceScale * yaw * 0.012f + heightScaled + lift);
    // Tall ellipse (0.04 by 0.086 face units times geoScale) tilted by 0.18 degrees per unit of
    // scaleAmount, weighted 42% of sizeScale.
    regions.add(makeEllipse(dryCheek, 0.04f * faceScale * geoScale, 0.086f * faceScale * geoScale, 0.18f * scaleAmount, config.sizeScale * 0.42f));

    float[] mainFace = offsetPoint(lerp2(nose, noseBottom, 0.45f), widthScaled, heightScaled);
    regions.add(makeEllipse(mainFace, 0.056f * faceScale * geoScale, 0.048f * faceScale * geoScale, 0f, config.sizeScale * 0.22f));
    float[] browLeft =
        offsetPoint(
            lerp2(noseBottom, brightLeft, 0.42f),
            widthScaled,
            heightScaled + lift);
    float[] browRight =
        offsetPoint(
            lerp2(noseBottom, brightRight, 0.42f),
            widthScaled,
            heightScaled + lift);
    regions.add(
        makeEllipse(
            browLeft,
            0.032f * faceScale * geoScale,
            0.028f * faceScale * geoScale,
            -8.0f + 0.12f * scaleAmount,
            radiusBoost * 0.7f));
    regions.add(
        makeEllipse(
            browRight,
            0.032f * faceScale * geoScale,
            0.028f * faceScale * geoScale,
            8.0f + 0.12f * scaleAmount,
            radiusBoost * 0.7f));

    // Adds a wide, flat region at landmark 151 weighted by cheekAlpha; a weight of 0 or less skips
    // it.
    if (config.cheekAlpha > 0.0f) {
      float[] botCheek = offsetPoint(landmarkPoint(landmarks, 151), widthScaled, heightScaled);
      regions.add(makeEllipse(botCheek, 0.26f * faceScale * geoScale, 0.06f * faceScale * geoScale, 0.0f, config.cheekAlpha));
    }
    return regions.toArray(new EllipseRegion[0]);
  }

  /**
   * Builds the side regions for one side (-1 left, 1 right): cheek, lower cheek, under-eye and
   * temple ellipses, plus a faint extra one when extraAlpha is positive, each pushed outward along
   * x by a share of reach.
   */
  public static EllipseRegion[] buildInnerRegions(
      float[] landmarks,
      ShapeConfig config,
      int side,
      float widthScaled,
      float heightScaled,
      float depthScaled,
      float geoScale,
      float scaleAmount,
      float yaw) {
    float faceScale = faceScale(landmarks);
    float centerX = faceCenterX(landmarks);
    // For side -1 this is -scaleAmount and for side 1 it is +scaleAmount, so tilt flips sign with
    // the side.
    float tilt = signedOffset(centerX + (float) side, centerX, scaleAmount);
    float yawScaled = faceScale * yaw;
    // Example: depthScaled 0.05, faceScale 0.8 and yaw 0.5 give reach 0.05 - 0.014 = 0.036.
    float reach = depthScaled - 0.035f * yawScaled;
    // Local yaw factors, distinct from the config fields of the same names: at yaw 1 primary drops
    // to 0.45 and secondary to 0.84.
    float primaryAlpha = 1.0f - 0.55f * yaw;
    float secondaryAlpha = 1.0f - 0.16f * yaw;
    List<EllipseRegion> regions = new ArrayList();

    // Each pick takes the landmark of the pair lying on the requested side, so the same code
    // serves both sides.
    float[] mouthUpper = pickExtremeLandmark(landmarks, 117, 346, side);
    float[] mouthLower = pickExtremeLandmark(landmarks, 123, 352, side);
    float[] mouthCenter = lerp2(mouthUpper, mouthLower, 0.45f);
    float[] chinInner = pickExtremeLandmark(landmarks, 205, 425, side);
    float[] chinCenter = lerp2(mouthCenter, chinInner, 0.38f);
    float[] noseCenter = pickExtremeLandmark(landmarks, 133, 362, side);
    float[] noseBase = offsetPoint(noseCenter, widthScaled, heightScaled - 0.066f * faceScale);
    // offsetX moves by side * amount, so a positive amount always points away from the face center
    // on that side.
    noseBase = offsetX(noseBase, depthScaled * 0.35f + 0.012f * faceScale, side);
    // The largest side region sits 72% of reach outward and carries the full config.primaryAlpha
    // weight.
    regions.add(makeEllipse(
            offsetX(offsetPoint(chinCenter, widthScaled, heightScaled + 0.006f * faceScale), reach * 0.72f, side),
            0.155f * faceScale * geoScale * secondaryAlpha,
            0.088f * faceScale * geoScale,
            side * -8.0f + tilt,
            config.primaryAlpha * 1.0f));

    float[] zhusan =
        offsetX(
            offsetPoint(
                chinInner, widthScaled, heightScaled - 0.018f * faceScale),
            reach * 0.64f,
            side);
    float zhusanAngle = side * -10.0f + tilt;
    // Weighted 92% of config.secondaryAlpha; its angle is reused by the optional extra region.
    regions.add(makeEllipse(
            zhusan,
            0.142f * faceScale * geoScale * secondaryAlpha,
            0.1f * faceScale * geoScale,
            zhusanAngle,
            config.secondaryAlpha * 0.92f));

    // Small region near landmark 133 or 362 with only 35% of the tilt and 30% of
    // config.secondaryAlpha.
    regions.add(makeEllipse(
            noseBase,
            0.082f * faceScale * geoScale * secondaryAlpha,
            0.046f * faceScale * geoScale,
            side * -5.0f + tilt * 0.35f,
            config.secondaryAlpha * 0.3f));

    float[] eyebrow =
        offsetX(
            offsetPoint(
                pickExtremeLandmark(landmarks, 127, 356, side),
                widthScaled,
                heightScaled - 0.006f * faceScale),
            reach * 0.5f - yawScaled * 0.018f,
            side);
    // Weighted 10% of regionAlpha and reduced further by yaw through the local primaryAlpha.
    regions.add(makeEllipse(eyebrow, 0.08f * faceScale * geoScale * secondaryAlpha, 0.058f * faceScale * geoScale, side * -12.0f + tilt, config.regionAlpha * 0.1f * primaryAlpha));

    if (config.extraAlpha <= 0.0f) {
      return regions.toArray(new EllipseRegion[0]);
    } else {
      // Reuses the temple landmark slightly higher and less far out, weighted a quarter of
      // extraAlpha times the yaw factor.
      regions.add(makeEllipse(offsetX(offsetPoint(pickExtremeLandmark(landmarks, 127, 356, side), widthScaled, heightScaled + 0.01f * faceScale), reach * 0.42f - yawScaled * 0.02f, side), faceScale * 0.07f * geoScale * secondaryAlpha, 0.05f * faceScale * geoScale, zhusanAngle, config.extraAlpha * primaryAlpha * 0.25f));
      return regions.toArray(new EllipseRegion[0]);
    }
  }

  /**
   * Returns a new point; the input array is not changed.
   */
  public static float[] offsetPoint(float[] point, float x, float y) {
    return new float[] {
        point[0] + x, point[1] + y
    };
  }

  /**
   * direction < 0 returns the smaller-x point, any other value the larger-x one; ties return the
   * leftIndex point.
   */
  public static float[] pickExtremeLandmark(float[] landmarks, int leftIndex, int rightIndex, int direction) {
    float[] left = landmarkPoint(landmarks, leftIndex);
    float[] right = landmarkPoint(landmarks, rightIndex);
    if (direction < 0) {
      return left[0] <= right[0] ? left : right;
    } else {
      return left[0] >= right[0] ? left : right;
    }
  }

  /**
   * Positive amount moves the point away from centerX, negative toward it; a point exactly on
   * centerX moves by +amount.
   */
  public static float[] nudgeX(float[] point, float centerX, float amount) {
    float x = point[0] + signedOffset(point[0], centerX, amount);
    return new float[] { x, point[1] };
  }

  /**
   * side scales the shift, so side 0 leaves x unchanged and side -1 reverses it.
   */
  public static float[] offsetX(float[] point, float x, int side) {
    return new float[] { point[0] + (float) side * x, point[1] };
  }

  /**
   * Moves point by amount along the target-to-point direction, away when directionSign is true and
   * toward the target when false; a point equal to target stays put since dx and dy are 0.
   */
  public static float[] pushPoint(float[] point, float[] target, float amount, boolean directionSign) {
    float dx = point[0] - target[0];
    float dy = point[1] - target[1];
    float len = Math.max(0.0001f, (float) Math.sqrt(dx * dx + dy * dy));

    float sign;
    if (directionSign) {
      sign = 1.0F;
    } else {
      sign = -1.0F;
    }

    return new float[] {
        point[0] + sign * dx / len * amount, point[1] + sign * dy / len * amount
    };
  }

  /**
   * factor 0 returns a copy of a, 1 a copy of b; values outside [0, 1] extrapolate.
   */
  public static float[] lerp2(float[] a, float[] b, float factor) {
    return new float[] {
        a[0] + (b[0] - a[0]) * factor, a[1] + (b[1] - a[1]) * factor
    };
  }

  /**
   * Unsigned head turn in [0, 1] from how far landmark 2 sits from the midpoint of landmarks 234
   * and 454, relative to their x span.
   */
  public static float headYaw(float[] landmarks) {
    float[] left = landmarkPoint(landmarks, 234);
    float[] right = landmarkPoint(landmarks, 454);
    float[] nose = landmarkPoint(landmarks, 2);
    float span = Math.max(0.0001f, Math.abs(right[0] - left[0]));
    float center = (left[0] + right[0]) * 0.5f;
    float rawYaw = Math.abs(nose[0] - center) / span;
    // Example: span 0.8 and nose 0.092 off center give raw 0.115, so (0.115 - 0.025) / 0.18 = 0.5;
    // raw 0.025 or less gives 0 and 0.205 or more gives 1.
    return clamp01((rawYaw - 0.025f) / 0.18f);
  }

  public static float faceCenterX(float[] landmarks) {
    float[] left = landmarkPoint(landmarks, 234);
    float[] right = landmarkPoint(landmarks, 454);
    return (left[0] + right[0]) * 0.5f;
  }

  /**
   * Floored at 0.2 so sizes and margins derived from it never collapse for tiny or degenerate
   * faces.
   */
  public static float faceScale(float[] landmarks) {
    return Math.max(0.2f, faceSpan(landmarks));
  }

  /**
   * Euclidean distance between landmarks 234 and 454 in [-1, 1] space; normalized x of 0.3 and 0.7
   * at equal height give 0.8.
   */
  public static float faceSpan(float[] landmarks) {
    float[] left = landmarkPoint(landmarks, 234);
    float[] right = landmarkPoint(landmarks, 454);
    float dx = right[0] - left[0];
    float dy = right[1] - left[1];
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  public static float clampScale(float scale) {
    return RangesKt.coerceIn(scale / SCALE_REFERENCE, MIN_RADIUS_SCALE, MAX_SCALE);
  }

  /**
   * Range [0.45, 1.8], used for dry and spread inputs before they act as vertical aspect.
   */
  public static float clampIntensity(float intensity) {
    return RangesKt.coerceIn(intensity, 0.45f, 1.8f);
  }

  /**
   * Returns scale * t * 0.12 with t clamped to [0, 1], and exactly 0 when t is 0 or less.
   */
  public static float scaledRadius(float scale, float radius) {
    float t = clamp01(radius);
    return t <= 0.0F ? 0.0f : scale * t * MIN_SCALE;
  }

  public static float clamp01(float value) {
    return RangesKt.coerceIn(value, 0.0F, 1.0F);
  }

  public static int clampInt(int value, int min, int max) {
    return RangesKt.coerceIn(value, min, max);
  }

  /**
   * null and arrays under 936 floats fail; every public mesh builder checks this before reading
   * landmarks.
   */
  public static boolean hasEnoughLandmarks(float[] landmarks) {
    return landmarks != null && landmarks.length >= LANDMARK_COUNT * COORDS_PER_LANDMARK;
  }

  /**
   * Maps normalized x, y to [-1, 1] with y flipped, so (0.25, 0.25) becomes (-0.5, 0.5); reads
   * past the array end throw, so callers check the length first.
   */
  public static float[] landmarkPoint(float[] landmarks, int index) {
    int offset = index * 2;
    return new float[] {
        landmarks[offset] * 2.0F - 1.0F, 1.0F - landmarks[offset + 1] * 2.0F
    };
  }

  /**
   * Returns -inwardBias left of centerX and +inwardBias otherwise, including on centerX.
   */
  public static float signedOffset(float point, float centerX, float inwardBias) {
    return point < centerX ? -inwardBias : inwardBias;
  }

  /**
   * Interleaved x, y, u, v for the four corners in bottom-left, bottom-right, top-left, top-right
   * order, with v = 0 at the bottom.
   */
  public static FloatBuffer quadVertexBuffer() {
    return directFloatBuffer(new float[] {
        -1.0f, -1.0f, 0.0f, 0.0f, 1.0f, -1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f
    });
  }

  /**
   * Same corner positions as quadVertexBuffer but with v flipped, so v = 1 at the bottom.
   */
  public static FloatBuffer quadUvBuffer() {
    return directFloatBuffer(new float[] {
        -1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f
    });
  }

  /**
   * Direct buffer in native byte order, the form Android graphics calls read from memory outside
   * the Java heap.
   */
  public static FloatBuffer directFloatBuffer(float[] values) {
    FloatBuffer buffer =
        ByteBuffer.allocateDirect(values.length * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    // put leaves the position at the end; resetting it to 0 lets readers start from the first
    // float.
    buffer.put(values).position(0);
    return buffer;
  }

  public static FloatBuffer toFloatBuffer(float[] values) {
    return directFloatBuffer(values);
  }

  /**
   * Unboxes each Float in order; the result has exactly values.size() floats.
   */
  public static float[] toFloatArray(List<Float> values) {
    float[] result = new float[values.size()];

    for (int i = 0; i < values.size(); ++i) {
      result[i] = values.get(i);
    }

    return result;
  }

  /**
   * Example: 220 spots at density 0.11 give round(24.2) = 24.
   */
  public static int scaledCount(int total, ShapeConfig config) {
    return clampInt(Math.round(total * config.densityScale), 0, total);
  }

  // 64-bit finalizer that spreads the bits of the seed.
  public static long mixBits(long value) {
    // Each step xors in the high half and multiplies; the long multiplication wraps modulo 2^64.
    long mixed = (value ^ value >>> 33) * -49064778989728563L;
    long remixed = (mixed ^ mixed >>> 33) * -4265267296055464877L;
    return remixed ^ remixed >>> 33;
  }

  // Clips a polygon against every edge of a convex polygon.
  public static List<Point2> clipPolygon(List<Point2> subject, List<Point2> clip) {
    int i = 0;
    while (i < clip.size()) {
      Point2 edgeStart = clip.get(i);
      i++;
      // The modulo closes the loop with the edge from the last clip point back to the first.
      Point2 edgeEnd = clip.get(i % clip.size());
      List<Point2> output = new ArrayList<>();
      // Once an edge removes everything, the empty result is returned without testing further
      // edges.
      if (subject.isEmpty()) {
        return output;
      }
      Point2 previous = subject.get(subject.size() - 1);
      // Starting from the last vertex makes the first step handle the closing edge of the subject.
      boolean previousInside = isLeftOf(edgeStart, edgeEnd, previous);
      for (Point2 current : subject) {
        boolean currentInside = isLeftOf(edgeStart, edgeEnd, current);
        // Crossing inward adds the entry point then the current vertex, crossing outward adds only
        // the exit point, and staying outside adds nothing.
        if (currentInside) {
          if (!previousInside) {
            output.add(intersectEdge(previous, current, edgeStart, edgeEnd));
          }
          output.add(current);
        } else if (previousInside) {
          output.add(intersectEdge(previous, current, edgeStart, edgeEnd));
        }
        previous = current;
        previousInside = currentInside;
      }
      subject = output;
    }
    return subject;
  }

  /**
   * True if the point lies inside or on the edge of at least one hull; an empty list gives false.
   */
  public static boolean isInsideAny(Point2 point, List<List<Point2>> hulls) {
    for (List<Point2> hull : hulls) {
      if (isInsideConvex(point, hull)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rebuilds the triangle list so every triangle lies inside the convex hull of all landmarks,
   * re-triangulating each clipped piece as a fan; a hull with fewer than 3 points leaves the list
   * untouched.
   */
  public static void clipToFaceHull(List<Float> vertices, float[] landmarks) {
    List<Point2> hull = faceHull(landmarks);
    if (hull.size() < 3) {
      return;
    }
    ArrayList<Float> clipped = new ArrayList<>(vertices.size());
    // Each triangle is 15 floats (three vertices of x, y, u, v, alpha); trailing floats that do
    // not make a full triangle are dropped.
    for (int i = 0; i + 14 < vertices.size(); i += 15) {
      List<Point2> triangle = new ArrayList<>(3);
      triangle.add(readVertex(vertices, i));
      triangle.add(readVertex(vertices, i + 5));
      triangle.add(readVertex(vertices, i + 10));
      addFan(clipped, clipPolygon(triangle, hull));
    }
    vertices.clear();
    vertices.addAll(clipped);
  }

  /**
   * Inside means on the left of every edge within a 1e-5 tolerance, so the hull must be in
   * positive orientation; an empty hull counts every point as inside.
   */
  public static boolean isInsideConvex(Point2 point, List<Point2> hull) {
    int i = 0;
    while (i < hull.size()) {
      Point2 start = hull.get(i);
      i++;
      if (!isLeftOf(start, hull.get(i % hull.size()), point)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Clips to the face hull, optionally cuts eye holes, then copies the floats out; vertexCount is
   * floats / 5.
   */
  public static VertexData buildVertexMesh(List<Float> vertices, float[] landmarks, boolean cutEyes) {
    clipToFaceHull(vertices, landmarks);
    if (cutEyes) {
      cutEyeHoles(vertices, landmarks);
    }
    return new VertexData(directFloatBuffer(toFloatArray(vertices)), vertices.size() / 5);
  }

  /**
   * True unless the three orientations have mixed signs beyond 1e-5, so it works for either
   * winding and counts edge points as inside.
   */
  public static boolean pointInTriangle(Point2 point, Point2 a, Point2 b, Point2 c) {
    float first = orientation(point, a, b);
    float second = orientation(point, b, c);
    float third = orientation(point, c, a);
    boolean hasNegative = first < -1e-05f || second < -1e-05f || third < -1e-05f;
    boolean hasPositive = first > 1e-05f || second > 1e-05f || third > 1e-05f;
    return !hasNegative || !hasPositive;
  }

  /**
   * Same as buildVertexMesh but cuts eye, brow, lip and nose holes using margins that scale with
   * face size.
   */
  public static VertexData buildFilledMesh(List<Float> vertices, float[] landmarks) {
    clipToFaceHull(vertices, landmarks);
    cutFeatureHoles(vertices, landmarks);
    return new VertexData(directFloatBuffer(toFloatArray(vertices)), vertices.size() / 5);
  }

  /**
   * Sorts the caller's list in place by x then y, drops consecutive near-duplicates, and returns
   * lists of up to two points unchanged.
   */
  public static List<Point2> convexHull(List<Point2> points) {
    points.sort(Comparator.comparingDouble((Point2 p) -> p.posX()).thenComparingDouble(p -> p.posY()));
    List<Point2> unique = new ArrayList<>(points.size());
    Point2 last = null;
    for (Point2 point : points) {
      // Points within 1e-6 of the previous kept point on both axes are skipped, so repeated
      // landmarks do not reach monotoneChain.
      if (last != null
          && !(Math.abs(point.posX() - last.posX()) > 1e-06f)
          && !(Math.abs(point.posY() - last.posY()) > 1e-06f)) {
        continue;
      }
      unique.add(point);
      last = point;
    }
    if (unique.size() <= 2) {
      return unique;
    }
    return monotoneChain(unique);
  }

  /**
   * Uniform in [min, max), or (max, min] when max is below min.
   */
  public static float randomRange(Random random, float min, float max) {
    return min + random.nextFloat() * (max - min);
  }

  /**
   * Draws size, stretch, alpha, shade, warmth and angle for one spot from the config ranges; the
   * order of Random draws is fixed and is part of what makes a seed reproducible.
   */
  public static Spot createSpot(
      float[] point,
      EllipseRegion region,
      ShapeConfig config,
      float sizeScale,
      float aspect,
      float yaw,
      float priority,
      Random random) {
    float size = pickSpotSize(config, region, priority, random);
    // sizeScale is clamped to [0.82, 1.22], so it can change radius by at most about 22%.
    float radius = RangesKt.coerceIn(sizeScale, 0.82f, 1.22f) * size * SIZE_MULTIPLIER;
    float shadeBias = config.shadeBias;
    // At yaw 0 the stretches fall in [0.9, 1.12] and [shadeBias, 1.08]; a coin flip then swaps
    // them so neither axis is always the longer one.
    float stretchX = randomRange(random, 0.04f * yaw + 0.9f, 1.12f - 0.03f * yaw);
    float stretchY = randomRange(random, shadeBias + (1.0f - shadeBias) * yaw * 0.65f, 1.08f - 0.02f * yaw);
    if (random.nextBoolean()) {
      float swap = stretchX;
      stretchX = stretchY;
      stretchY = swap;
    }
    float radiusX = stretchX * radius;
    float radiusY = radius * stretchY * aspect;
    float minSize = config.minSize;
    // Position of size in the config range: 0 at minSize, 1 at maxSize, with the divisor floored
    // to avoid dividing by zero.
    float sizeFactor = clamp01((size - minSize) / Math.max(0.0001f, config.maxSize - minSize));
    // Alpha comes from the minShade..maxShade range, shade from minWarmth..maxWarmth and warmth
    // from minPriority..maxPriority; bigger spots lose up to 12% alpha and 5% shade.
    float alpha = randomRange(random, config.minShade, config.maxShade) * (1.0f - 0.12f * sizeFactor);
    float shade = randomRange(random, config.minWarmth, config.maxWarmth) * (1.0f - sizeFactor * 0.05f);
    float warmth = randomRange(random, config.minPriority, config.maxPriority);
    return new Spot(point, radiusX, radiusY, aspect, randomRange(random, -28.0f, 28.0f), alpha, shade, warmth, priority);
  }

  /**
   * Picks one of four size bands from a single roll: large, medium, small, or tiny; lower priority
   * and heavier regions favour the larger bands.
   */
  public static float pickSpotSize(ShapeConfig config, EllipseRegion region, float priority, Random random) {
    float roll = random.nextFloat();
    float early = clamp01(1.0f - priority * 1.15f);
    // Example: priority 0 and weight 1 give largeChance 0.12 + 0.045 + 0.035 = 0.2 and
    // mediumChance 0.32; with densityBias 0.34 the small band ends at 0.52 + 0.363 = 0.883 and
    // rolls above that are tiny.
    float largeChance = 0.12f * early + 0.045f + Math.min(0.06f, region.weight() * 0.035f);
    float mediumChance = early * 0.1f + 0.22f;
    if (roll < largeChance) {
      return sizeInBand(config, random, 0.0066f, 0.0105f);
    }
    float mediumLimit = largeChance + mediumChance;
    if (roll < mediumLimit) {
      return sizeInBand(config, random, 0.0045f, 0.0074f);
    }
    if (roll < mediumLimit + (1.0f - config.densityBias) * 0.55f) {
      return sizeInBand(config, random, 0.0029f, 0.0049f);
    }
    return sizeInBand(config, random, 0.0018f, 0.0032f);
  }

  /**
   * z component of the 2D cross product; positive when b is counter-clockwise from a.
   */
  public static float cross(float ax, float ay, float bx, float by) {
    return ax * by - ay * bx;
  }

  // Picks a size within the band, falling back to the config's full range when they don't overlap.
  public static float sizeInBand(ShapeConfig config, Random random, float low, float high) {
    float min = Math.max(config.minSize, low);
    float max = Math.min(config.maxSize, high);
    // Example: level 2 has maxSize 0.0066, so the large band 0.0066..0.0105 collapses to exactly
    // 0.0066; only a band wholly outside the range falls back to the full config range.
    if (max < min) {
      min = config.minSize;
      max = config.maxSize;
    }
    return randomRange(random, min, max);
  }

  /**
   * Twice the signed area of origin, a, b: positive when the three points turn counter-clockwise,
   * zero when collinear.
   */
  public static float orientation(Point2 origin, Point2 a, Point2 b) {
    return cross(
        a.posX() - origin.posX(),
        a.posY() - origin.posY(),
        b.posX() - origin.posX(),
        b.posY() - origin.posY());
  }

  /**
   * Uniform sample over the rotated ellipse's area.
   */
  public static float[] randomPointInEllipse(EllipseRegion region, Random random) {
    float theta = (float) (random.nextFloat() * 6.283185307179586);
    // Taking the square root of a uniform value spreads points evenly by area instead of crowding
    // the center.
    float distance = (float) Math.sqrt(random.nextFloat());
    double thetaD = theta;
    float localX = (float) Math.cos(thetaD) * region.radiusX() * distance;
    float localY = (float) Math.sin(thetaD) * region.radiusY() * distance;
    double angle = (float) Math.toRadians(region.angleDegrees());
    float cos = (float) Math.cos(angle);
    float sin = (float) Math.sin(angle);
    return new float[] {
        region.center()[0] + localX * cos - localY * sin, region.center()[1] + localX * sin + localY * cos
    };
  }

  public static float distance(float[] a, float[] b) {
    float dx = a[0] - b[0];
    float dy = a[1] - b[1];
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Negative weights become 0, so they never pull counts away from other regions in
   * distributeCounts.
   */
  public static EllipseRegion makeEllipse(float[] center, float radiusX, float radiusY, float angleDegrees, float weight) {
    return new EllipseRegion(center, radiusX, radiusY, angleDegrees, Math.max(0.0f, weight));
  }

  // Splits the total over the regions by weight, handing leftovers to the largest remainders.
  public static int[] distributeCounts(int total, EllipseRegion[] regions) {
    int[] counts = new int[regions.length];
    float totalWeight = 0.0f;
    for (EllipseRegion region : regions) {
      totalWeight += region.weight();
    }
    float[] remainders = new float[regions.length];
    int assigned = 0;
    for (int r = 0; r < regions.length; r++) {
      float share;
      // If every weight is 0 the total is split evenly; an empty region array with a positive
      // total would fail, which placeSpotsInRegions prevents.
      if (totalWeight <= 0.0f) {
        share = (float) total / regions.length;
      } else {
        share = total * regions[r].weight() / totalWeight;
      }
      int whole = (int) Math.floor(share);
      counts[r] = whole;
      remainders[r] = share - whole;
      assigned += whole;
    }
    // Example: total 10 over three equal weights gives floors of 3 each and one leftover, which
    // goes to region 0 because ties keep the earliest index; each region gets at most one extra.
    for (; assigned < total; assigned++) {
      int best = 0;
      for (int r = 1; r < regions.length; r++) {
        if (remainders[r] > remainders[best]) {
          best = r;
        }
      }
      counts[best]++;
      remainders[best] = -1.0f;
    }
    return counts;
  }

  /**
   * Strict mode needs more space than relaxed mode, and large spots add margin, so large spots
   * spread out more than small ones.
   */
  public static boolean isFarEnough(Spot spot, List<Spot> placed, ShapeConfig config, float faceScale, boolean strict) {
    boolean large = isLargeSpot(spot, config, faceScale);
    for (Spot other : placed) {
      boolean otherLarge = isLargeSpot(other, config, faceScale);
      float radii = (spot.maxRadius() + other.maxRadius()) * (strict ? 0.78f : 0.52f);
      // Example with minSeparation 0.016, faceScale 0.8 and two small spots of radius 0.003:
      // strict needs 0.01344 + 0.00468 = 0.01812, relaxed 0.00896 + 0.00312 = 0.01208.
      float minDistance = config.minSeparation * faceScale * (strict ? 1.05f : 0.7f) + radii;
      float bothLargeGap = 0.012f;
      if (large || otherLarge) {
        minDistance += (strict ? 0.012f : 0.008f) * faceScale;
      }
      if (large && otherLarge) {
        if (strict) {
          bothLargeGap = 0.018f;
        }
        // When both spots are large the extra gap totals 0.030 face units in strict mode and 0.020
        // in relaxed mode.
        minDistance += bothLargeGap * faceScale;
      }
      if (distance(spot.center(), other.center()) < minDistance) {
        return false;
      }
    }
    return true;
  }

  // Moves every point away from the polygon's centroid by the given amount.
  public static List<Point2> inflatePolygon(List<Point2> polygon, float amount) {
    // Negative amounts pull points toward the vertex average, which buildFaceShape uses to shrink
    // the face hull; fewer than 3 points returns the same list.
    if (polygon.size() < 3) {
      return polygon;
    }
    float sumX = 0.0f;
    float sumY = 0.0f;
    for (Point2 point : polygon) {
      sumX += point.posX();
      sumY += point.posY();
    }
    float centerX = sumX / polygon.size();
    float centerY = sumY / polygon.size();
    List<Point2> inflated = new ArrayList<>(polygon.size());
    for (Point2 point : polygon) {
      float dx = point.posX() - centerX;
      float dy = point.posY() - centerY;
      float len = Math.max(0.0001f, (float) Math.sqrt(dx * dx + dy * dy));
      // u, v and alpha are carried over unchanged; only the position moves.
      inflated.add(new Point2(point.posX() + dx / len * amount, point.posY() + dy / len * amount, point.u(), point.v(), point.alpha()));
    }
    return inflated;
  }

  /**
   * Rotates counter-clockwise about the origin by the given degrees.
   */
  public static float[] rotatePoint(float x, float y, float angleDegrees) {
    double angle = (float) Math.toRadians(angleDegrees);
    float cos = (float) Math.cos(angle);
    float sin = (float) Math.sin(angle);
    return new float[] {x * cos - y * sin, x * sin + y * cos};
  }

  /**
   * Vertex count is floats / 5 because each spot vertex is x, y, alpha, shade, warmth.
   */
  public static SpotMesh packSpotResult(FloatList2 vertices, int spotCount, float maxSpotRadius, int anchorSpotCount, float minAnchorDistance) {
    return new SpotMesh(directFloatBuffer(vertices.toArray()), vertices.size() / 5, spotCount, maxSpotRadius, anchorSpotCount, minAnchorDistance);
  }

  /**
   * Center, aspect, angle and colour values are kept; the center array is the same instance as in
   * the input spot.
   */
  public static Spot scaleSpot(Spot spot, float scale) {
    return new Spot(
        spot.center(),
        spot.radiusX() * scale,
        spot.radiusY() * scale,
        spot.yAspectScale(),
        spot.angleDegrees(),
        spot.alpha(),
        spot.shade(),
        spot.warmth(),
        spot.priority());
  }

  /**
   * Convex hull of all landmarks in [-1, 1] space, used to clip meshes and, shrunk, to limit where
   * spots may land.
   */
  public static List<Point2> faceHull(float[] landmarks) {
    List<Point2> points = new ArrayList<>(LANDMARK_COUNT);
    for (int i = 0; i < LANDMARK_COUNT; i++) {
      if (i * 2 + 1 < landmarks.length) {
        float[] point = landmarkPoint(landmarks, i);
        points.add(new Point2(point[0], point[1], 0.0f, 0.0f, 1.0f));
      }
    }
    return convexHull(points);
  }

  /**
   * True when each segment's endpoints lie on opposite sides of, or on, the other segment's line,
   * so touching endpoints count as crossing.
   */
  public static boolean segmentsIntersect(Point2 a1, Point2 a2, Point2 b1, Point2 b2) {
    float first = orientation(a1, a2, b1);
    float second = orientation(a1, a2, b2);
    float third = orientation(b1, b2, a1);
    float fourth = orientation(b1, b2, a2);
    return first * second <= 0.0f && third * fourth <= 0.0f;
  }

  public static int[] allLandmarkIndices() {
    int[] indexes = new int[LANDMARK_COUNT];
    for (int i = 0; i < LANDMARK_COUNT; i++) {
      indexes[i] = i;
    }
    return indexes;
  }

  /**
   * Sorts candidates in place by ascending priority, then fills up to count in three passes: large
   * spots up to the quota with strict spacing, then any spot with strict spacing, then any spot
   * with relaxed spacing.
   */
  public static List<Spot> selectSpots(List<Spot> candidates, int count, float faceScale, ShapeConfig config) {
    candidates.sort(Comparator.comparingDouble(spot -> spot.priority()));
    List<Spot> selected = new ArrayList<>(count);
    int largeQuota = largeSpotQuota(count, config);
    for (Spot spot : candidates) {
      // With count 0 the quota is 0 and this pass stops at once; otherwise the quota never exceeds
      // count.
      if (countLargeSpots(selected, config, faceScale) >= largeQuota) {
        break;
      }
      if (isLargeSpot(spot, config, faceScale) && isFarEnough(spot, selected, config, faceScale, true)) {
        selected.add(spot);
      }
    }
    for (Spot spot : candidates) {
      if (selected.size() >= count) {
        break;
      }
      // contains uses record equality, which compares the center array by reference, so only the
      // same Spot object matches.
      if (!selected.contains(spot) && isFarEnough(spot, selected, config, faceScale, true)) {
        selected.add(spot);
      }
    }
    for (Spot spot : candidates) {
      if (selected.size() >= count) {
        break;
      }
      if (!selected.contains(spot) && isFarEnough(spot, selected, config, faceScale, false)) {
        selected.add(spot);
      }
    }
    return selected;
  }

  /**
   * The eye margin is a fixed 0.012 and does not scale with face size, unlike cutFeatureHoles.
   */
  public static void cutEyeHoles(List<Float> vertices, float[] landmarks) {
    if (vertices.isEmpty()) {
      return;
    }
    List<List<Point2>> holes = new ArrayList<>();
    holes.add(inflatePolygon(landmarkHull(landmarks, LEFT_EYE), 0.012f));
    holes.add(inflatePolygon(landmarkHull(landmarks, RIGHT_EYE), 0.012f));
    cutHoles(vertices, holes);
  }

  /**
   * Example: faceScale 0.8 gives margins of 0.0224 for eyes, 0.024 for brows and lips, and 0.0336
   * for the nose.
   */
  public static void cutFeatureHoles(List<Float> vertices, float[] landmarks) {
    if (vertices.isEmpty()) {
      return;
    }
    ArrayList<List<Point2>> holes = new ArrayList<>();
    float faceScale = faceScale(landmarks);
    float eyeMargin = 0.028f * faceScale;
    addHoleHull(holes, landmarks, LEFT_EYE, eyeMargin);
    addHoleHull(holes, landmarks, RIGHT_EYE, eyeMargin);
    float featureMargin = 0.03f * faceScale;
    addHoleHull(holes, landmarks, LEFT_EYEBROW, featureMargin);
    addHoleHull(holes, landmarks, RIGHT_EYEBROW, featureMargin);
    addHoleHull(holes, landmarks, LIPS_OUTER, featureMargin);
    addHoleHull(holes, landmarks, NOSE_CONTOUR, faceScale * 0.042f);
    cutHoles(vertices, holes);
  }

  /**
   * Hull points carry u = v = 0 and alpha 1; only their positions matter for hole tests.
   */
  public static List<Point2> landmarkHull(float[] landmarks, int[] indexes) {
    List<Point2> points = new ArrayList<>(indexes.length);
    for (int index : indexes) {
      float[] point = landmarkPoint(landmarks, index);
      points.add(new Point2(point[0], point[1], 0.0f, 0.0f, 1.0f));
    }
    return convexHull(points);
  }

  /**
   * Hulls with fewer than 3 points are ignored; each triangle is split at most two levels deep, so
   * one input triangle can become up to 16.
   */
  public static void cutHoles(List<Float> vertices, List<List<Point2>> holes) {
    List<List<Point2>> usable = new ArrayList<>();
    for (List<Point2> hole : holes) {
      if (hole.size() >= 3) {
        usable.add(hole);
      }
    }
    if (usable.isEmpty()) {
      return;
    }
    ArrayList<Float> kept = new ArrayList<>(vertices.size() * 4);
    for (int i = 0; i + 14 < vertices.size(); i += 15) {
      addClippedTriangle(kept, readVertex(vertices, i), readVertex(vertices, i + 5), readVertex(vertices, i + 10), usable, 2);
    }
    vertices.clear();
    vertices.addAll(kept);
  }

  /**
   * Squared distances avoid a square root; a radius of 0 or less never reports a neighbour.
   */
  public static boolean isNearAny(float[] point, List<float[]> others, float radius) {
    if (radius <= 0.0f) {
      return false;
    }
    float radiusSquared = radius * radius;
    for (float[] other : others) {
      float dx = point[0] - other[0];
      float dy = point[1] - other[1];
      if (dx * dx + dy * dy < radiusSquared) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns where spots may land: the face hull shrunk by (0.018 + 0.01 * yaw) face units, and
   * blocked hulls around eyes, brows, lips and nose, whose nose margin grows with yaw.
   */
  public static HullSet buildFaceShape(float[] landmarks, float faceScale, float yaw) {
    List<Point2> safeHull = inflatePolygon(faceHull(landmarks), -((0.01f * yaw + 0.018f) * faceScale));
    ArrayList<List<Point2>> blocked = new ArrayList<>();
    float eyeMargin = 0.028f * faceScale;
    addHoleHull(blocked, landmarks, LEFT_EYE, eyeMargin);
    addHoleHull(blocked, landmarks, RIGHT_EYE, eyeMargin);
    float featureMargin = 0.03f * faceScale;
    addHoleHull(blocked, landmarks, LEFT_EYEBROW, featureMargin);
    addHoleHull(blocked, landmarks, RIGHT_EYEBROW, featureMargin);
    addHoleHull(blocked, landmarks, LIPS_OUTER, featureMargin);
    addHoleHull(blocked, landmarks, NOSE_CONTOUR, faceScale * (yaw * 0.014f + 0.042f));
    return new HullSet(safeHull, blocked);
  }

  public static boolean triangleTouchesAny(Point2 a, Point2 b, Point2 c, List<List<Point2>> hulls) {
    for (List<Point2> hull : hulls) {
      if (triangleTouches(a, b, c, hull)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Lower values are picked first by selectSpots: later slots in a region rank later, and heavier
   * regions divide the value down; example, slot 5 of 10 with jitter 0.3 and weight 0.35 gives
   * about 0.53.
   */
  public static float spotPriority(EllipseRegion region, int index, int count, Random random) {
    if (count <= 0) {
      return 1.0f;
    }
    return (index + random.nextFloat() * 0.65f) / count / Math.max(0.35f, region.weight() + 0.65f) + random.nextFloat() * 0.012f;
  }

  /**
   * Detects overlap when a hull corner lies in the triangle or an edge pair crosses; a triangle
   * wholly inside a hull is caught by addClippedTriangle's vertex tests instead.
   */
  public static boolean triangleTouches(Point2 a, Point2 b, Point2 c, List<Point2> hull) {
    for (Point2 corner : hull) {
      if (pointInTriangle(corner, a, b, c)) {
        return true;
      }
    }
    int i = 0;
    while (i < hull.size()) {
      Point2 start = hull.get(i);
      i++;
      Point2 end = hull.get(i % hull.size());
      if (segmentsIntersect(a, b, start, end) || segmentsIntersect(b, c, start, end) || segmentsIntersect(c, a, start, end)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Appends one five-float vertex in x, y, u, v, alpha order, the layout readVertex and the mesh
   * builders expect.
   */
  public static void addVertex(List<Float> vertices, float x, float y, float u, float v, float alpha) {
    vertices.add(x);
    vertices.add(y);
    vertices.add(u);
    vertices.add(v);
    vertices.add(alpha);
  }

  /**
   * Hashes the raw bits of ten landmark x,y pairs with the level and the mixed seed, so unchanged
   * landmarks and inputs repeat the layout while most landmark changes give a new seed.
   */
  public static long computeSeed(float[] landmarks, int level, long seed) {
    long hash = 0x14650fb0739d0383L ^ level;
    int[] indexes = {2, 6, 33, 263, 117, 346, 205, 425, 234, 454};
    for (int i = 0; i < 10; i++) {
      int offset = indexes[i] * 2;
      hash = ((hash ^ Float.floatToIntBits(landmarks[offset])) * 1099511628211L
              ^ Float.floatToIntBits(landmarks[offset + 1]))
          * 1099511628211L;
    }
    return mixBits(seed) ^ hash;
  }

  /**
   * Reads the five floats at offset as one vertex; offset must leave at least five floats in the
   * list.
   */
  public static Point2 readVertex(List<Float> vertices, int offset) {
    return new Point2(
        vertices.get(offset),
        vertices.get(offset + 1),
        vertices.get(offset + 2),
        vertices.get(offset + 3),
        vertices.get(offset + 4));
  }

  /**
   * Adds the inflated hull of the given landmarks only if it still has at least 3 points.
   */
  public static void addHoleHull(List<List<Point2>> holes, float[] landmarks, int[] indexes, float margin) {
    List<Point2> hull = inflatePolygon(landmarkHull(landmarks, indexes), margin);
    if (hull.size() >= 3) {
      holes.add(hull);
    }
  }

  /**
   * Arguments follow the constructor's parameter order, where spotCount comes before densityScale;
   * any level outside 1..6 gets the level-0 settings.
   */
  public static ShapeConfig configFor(int level) {
    switch (level) {
      case 1:
        return new ShapeConfig(level, 120, 220, 0.11F, 0.002F, 0.0088F, 0.45F, 0.85F, 0.92F, 1.12F, 0.22F, 0.8F, 0.34F, 0.94F,
            0.92F, 1.0F, 0.42F, 0.015F, 0.0F, 0.055F, 12);
      case 2:
        return new ShapeConfig(level, 80, 140, 0.09F, 0.0018F, 0.0066F, 0.3F, 0.6F, 0.9F, 1.08F, 0.1F, 0.5F, 0.48F, 0.72F,
            0.82F, 0.8F, 0.36F, 0.01F, 0.0F, 0.0F, 18);
      case 3:
        return new ShapeConfig(level, 250, 450, 0.1F, 0.0018F, 0.0082F, 0.38F, 0.9F, 0.85F, 1.15F, 0.12F, 0.68F, 0.34F, 0.92F,
            0.96F, 1.0F, 0.48F, 0.02F, 0.0F, 0.0F, 8);
      case 4:
        return new ShapeConfig(level, 120, 180, 0.07F, 0.002F, 0.0084F, 0.42F, 0.76F, 0.9F, 1.1F, 0.55F, 1.0F, 0.36F, 0.5F,
            1.05F, 1.08F, 0.34F, 0.01F, 0.0F, 0.0F, 12);
      case 5:
        return new ShapeConfig(level, 150, 250, 0.1F, 0.002F, 0.009F, 0.45F, 0.88F, 0.88F, 1.12F, 0.34F, 0.86F, 0.34F, 0.94F,
            0.96F, 1.0F, 0.44F, 0.015F, 0.0F, 0.15F, 10);
      case 6:
        return new ShapeConfig(level, 300, 500, 0.1F, 0.0019F, 0.0096F, 0.52F, 0.96F, 0.82F, 1.18F, 0.36F, 0.92F, 0.32F,
            0.96F, 0.98F, 1.0F, 0.5F, 0.02F, 0.0F, 0.246F, 7);
      default:
        return new ShapeConfig(0, 80, 150, 0.1F, 0.0016F, 0.0078F, 0.36F, 0.78F, 0.9F, 1.1F, 0.15F, 0.64F, 0.38F, 0.92F,
            0.86F, 0.9F, 0.36F, 0.015F, 0.0F, 0.0F, 14);
    }
  }

  /**
   * Rounds spotCount * intensity and clamps it to [0, spotCount].
   */
  public static int spotCountFor(ShapeConfig config, float intensity) {
    if (intensity <= 0.0f) {
      return 0;
    }
    return clampInt(Math.round(config.spotCount * intensity), 0, config.spotCount);
  }

  /**
   * Spot vertex layout: x, y, alpha, shade, warmth, which differs from the u, v layout of
   * addVertex.
   */
  public static void appendVertex(FloatList2 vertices, float x, float y, float alpha, float shade, float warmth) {
    vertices.add(x);
    vertices.add(y);
    vertices.add(alpha);
    vertices.add(shade);
    vertices.add(warmth);
  }

  /**
   * Point on a rotated ellipse whose rotated y is then scaled by aspect; dividing localY by aspect
   * first keeps radiusY's size along the local axis before that vertical stretch.
   */
  public static void appendEllipsePoint(
      FloatList2 vertices,
      float[] center,
      float radiusX,
      float radiusY,
      float aspect,
      float theta,
      float cos,
      float sin,
      float alpha,
      float shade,
      float warmth) {
    double thetaD = theta;
    float localX = (float) Math.cos(thetaD) * radiusX;
    float localY = (float) Math.sin(thetaD) * radiusY / aspect;
    appendVertex(vertices, center[0] + localX * cos - localY * sin, center[1] + (localX * sin + localY * cos) * aspect, alpha, shade, warmth);
  }

  /**
   * Same placement as appendEllipsePoint, plus u and v taken from the unit-circle position of
   * theta mapped into [0, 1].
   */
  public static void addEllipsePoint(
      List<Float> vertices,
      float[] center,
      float radiusX,
      float radiusY,
      float aspect,
      float theta,
      float cos,
      float sin,
      float alpha) {
    double thetaD = theta;
    float localX = (float) Math.cos(thetaD) * radiusX;
    float localY = (float) Math.sin(thetaD) * radiusY / aspect;
    addVertex(
        vertices,
        center[0] + localX * cos - localY * sin,
        center[1] + (localX * sin + localY * cos) * aspect,
        (float) Math.cos(thetaD) * 0.5f + 0.5f,
        (float) Math.sin(thetaD) * 0.5f + 0.5f,
        alpha);
  }

  public static int countLargeSpots(List<Spot> spots, ShapeConfig config, float faceScale) {
    int count = 0;
    for (Spot spot : spots) {
      if (isLargeSpot(spot, config, faceScale)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Levels 3 and 6 target 7% large spots, level 5 6% and others 5%, clamped to [1, max(1, count /
   * 5)]; example: 110 at level 1 gives round(5.5) = 6.
   */
  public static int largeSpotQuota(int count, ShapeConfig config) {
    if (count <= 0) {
      return 0;
    }
    int level = config.level;
    float share = level != 6 && level != 3 ? (level == 5 ? 0.06f : 0.05f) : 0.07f;
    return clampInt(Math.round(count * share), 1, Math.max(1, count / 5));
  }

  public static void addPoint(List<Float> vertices, Point2 point) {
    addVertex(vertices, point.posX(), point.posY(), point.u(), point.v(), point.alpha());
  }

  // Andrew's monotone chain over points sorted by x, then y.
  @NonNull
  public static List<Point2> monotoneChain(List<Point2> sorted) {
    List<Point2> lower = new ArrayList<>();
    for (Point2 point : sorted) {
      // Popping on zero orientation drops collinear points, so the hull keeps only true corners in
      // counter-clockwise order.
      while (lower.size() >= 2 && orientation(lower.get(lower.size() - 2), lower.get(lower.size() - 1), point) <= 0.0f) {
        lower.remove(lower.size() - 1);
      }
      lower.add(point);
    }
    List<Point2> upper = new ArrayList<>();
    for (int i = sorted.size() - 1; i >= 0; i--) {
      Point2 point = sorted.get(i);
      while (upper.size() >= 2 && orientation(upper.get(upper.size() - 2), upper.get(upper.size() - 1), point) <= 0.0f) {
        upper.remove(upper.size() - 1);
      }
      upper.add(point);
    }
    // Each chain ends where the other begins, so removing both last points avoids repeating the
    // two shared end points.
    lower.remove(lower.size() - 1);
    upper.remove(upper.size() - 1);
    lower.addAll(upper);
    return lower;
  }

  /**
   * Fans from the first point, giving size - 2 triangles; this is only valid for convex polygons
   * such as clipPolygon output.
   */
  public static void addFan(List<Float> vertices, List<Point2> polygon) {
    if (polygon.size() >= 3) {
      Point2 first = polygon.get(0);
      int i = 1;
      while (i < polygon.size() - 1) {
        addPoint(vertices, first);
        addPoint(vertices, polygon.get(i));
        i++;
        addPoint(vertices, polygon.get(i));
      }
    }
  }

  public static void appendSpot(FloatList2 vertices, Spot spot) {
    appendSpotEllipse(
        vertices,
        spot.center(),
        spot.radiusX(),
        spot.radiusY(),
        spot.yAspectScale(),
        spot.angleDegrees(),
        spot.alpha(),
        spot.shade(),
        spot.warmth());
  }

  /**
   * Interpolates position, u, v and alpha together, so clipped and split triangles keep smooth
   * attributes.
   */
  public static Point2 lerpPoint(Point2 a, Point2 b, float t) {
    return new Point2(
        a.posX() + (b.posX() - a.posX()) * t,
        a.posY() + (b.posY() - a.posY()) * t,
        a.u() + (b.u() - a.u()) * t,
        a.v() + (b.v() - a.v()) * t,
        a.alpha() + (b.alpha() - a.alpha()) * t);
  }

  /**
   * Splits count over the regions by weight and tries to place each spot by rejection sampling;
   * slots that fail every try are dropped, and both output lists grow only with accepted spots.
   */
  public static void placeSpotsInRegions(
      List<Spot> spots,
      List<float[]> anchors,
      EllipseRegion[] regions,
      int count,
      ShapeConfig config,
      float faceScale,
      float sizeScale,
      float aspect,
      float yaw,
      HullSet hulls,
      Random random) {
    if (count > 0 && regions.length != 0) {
      int[] perRegion = distributeCounts(count, regions);
      for (int r = 0; r < regions.length; r++) {
        EllipseRegion region = regions[r];
        int regionCount = perRegion[r];
        for (int k = 0; k < regionCount; k++) {
          // Every configFor setting has maxTries of 18 or less, so each slot gets exactly 18 tries
          // for those configs.
          int maxTries = Math.max(config.maxTries, 18);
          int attempt = 0;
          Spot spot;
          while (true) {
            if (attempt >= maxTries) {
              spot = null;
              break;
            }
            float[] point = randomPointInEllipse(region, random);
            // The point must be inside the shrunk face hull, outside all blocked hulls, and at
            // least minSeparation face units from any earlier accepted center in any pass.
            if (isAllowedPoint(point, hulls) && !isNearAny(point, anchors, config.minSeparation * faceScale)) {
              spot = createSpot(point, region, config, sizeScale, aspect, yaw, spotPriority(region, k, regionCount, random), random);
              // A rejected spot still used up its Random draws, which shifts the rest of the
              // sequence.
              if (isSpotAllowed(spot, hulls)) {
                anchors.add(point);
                break;
              }
            }
            attempt++;
          }
          if (spot != null) {
            spots.add(spot);
          }
        }
      }
    }
  }

  /**
   * Draws a spot as a fan of segments, each with five triangles: center to an inner ring at 42%
   * radius, inner to a middle ring at 72%, and middle to the rim; alpha falls from full to 70%,
   * 28% and 0.
   */
  public static void appendSpotEllipse(
      FloatList2 vertices,
      float[] center,
      float radiusX,
      float radiusY,
      float aspect,
      float angleDegrees,
      float alpha,
      float shade,
      float warmth) {
    int segments;
    // Spots with both radii at or below 0.006 use 10 segments (150 vertices), larger ones 14 (210
    // vertices).
    if (!(radiusX > 0.006f) && !(radiusY > 0.006f)) {
      segments = 10;
    } else {
      segments = 14;
    }
    double angle = (float) Math.toRadians(angleDegrees);
    float cos = (float) Math.cos(angle);
    float sin = (float) Math.sin(angle);
    float innerAlpha = alpha * 0.7f;
    float middleAlpha = 0.28f * alpha;
    int i = 0;
    while (i < segments) {
      double segmentCount = segments;
      float start = (float) (i * 6.283185307179586 / segmentCount);
      i++;
      appendVertex(vertices, center[0], center[1], alpha, shade, warmth);
      float innerX = radiusX * 0.42f;
      float innerY = radiusY * 0.42f;
      appendEllipsePoint(vertices, center, innerX, innerY, aspect, start, cos, sin, innerAlpha, shade, warmth);
      float end = (float) (i * 6.283185307179586 / segmentCount);
      appendEllipsePoint(vertices, center, innerX, innerY, aspect, end, cos, sin, innerAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, innerX, innerY, aspect, start, cos, sin, innerAlpha, shade, warmth);
      float middleX = radiusX * 0.72f;
      float middleY = radiusY * 0.72f;
      appendEllipsePoint(vertices, center, middleX, middleY, aspect, start, cos, sin, middleAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, middleX, middleY, aspect, end, cos, sin, middleAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, innerX, innerY, aspect, start, cos, sin, innerAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, middleX, middleY, aspect, end, cos, sin, middleAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, innerX, innerY, aspect, end, cos, sin, innerAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, middleX, middleY, aspect, start, cos, sin, middleAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, radiusX, radiusY, aspect, start, cos, sin, 0.0f, shade, warmth);
      appendEllipsePoint(vertices, center, radiusX, radiusY, aspect, end, cos, sin, 0.0f, shade, warmth);
      appendEllipsePoint(vertices, center, middleX, middleY, aspect, start, cos, sin, middleAlpha, shade, warmth);
      appendEllipsePoint(vertices, center, radiusX, radiusY, aspect, end, cos, sin, 0.0f, shade, warmth);
      appendEllipsePoint(vertices, center, middleX, middleY, aspect, end, cos, sin, middleAlpha, shade, warmth);
    }
  }

  // Intersection of segment a-b with the line through edgeStart-edgeEnd.
  public static Point2 intersectEdge(Point2 a, Point2 b, Point2 edgeStart, Point2 edgeEnd) {
    float edgeX = edgeEnd.posX() - edgeStart.posX();
    float edgeY = edgeEnd.posY() - edgeStart.posY();
    float denominator = cross(edgeX, edgeY, b.posX() - a.posX(), b.posY() - a.posY());
    // Near-parallel lines return b unchanged instead of dividing by a tiny value.
    if (Math.abs(denominator) < 1e-06f) {
      return b;
    }
    // t = cross(edge, start - a) / cross(edge, b - a) places the point on the edge's line;
    // clamping keeps it on the segment.
    return lerpPoint(
        a,
        b,
        RangesKt.coerceIn(cross(edgeX, edgeY, edgeStart.posX() - a.posX(), edgeStart.posY() - a.posY()) / denominator, 0.0f, 1.0f));
  }

  /**
   * Example: level 1 maxSize 0.0088 and faceScale 0.8 make any spot with a radius of 0.0048 or
   * more large.
   */
  public static boolean isLargeSpot(Spot spot, ShapeConfig config, float faceScale) {
    return spot.maxRadius() >= faceScale * config.maxSize * 0.68f;
  }

  /**
   * Aspect 1 and roundness 0 give a plain rotated ellipse.
   */
  public static void addEllipse(List<Float> vertices, float[] center, float radiusX, float radiusY, float angleDegrees, float alpha) {
    addEllipseVertices(vertices, center, radiusX, radiusY, angleDegrees, alpha, 1.0f, 0.0f);
  }

  /**
   * True for points left of or on the directed line within 1e-5, the inside test for
   * positive-orientation hulls.
   */
  public static boolean isLeftOf(Point2 start, Point2 end, Point2 point) {
    return orientation(start, end, point) >= -1e-05f;
  }

  /**
   * Fan of 40 triangles (120 vertices) with the center at the given alpha and the rim at 0;
   * example: radii 0.2 and 0.1 with roundness 1 pull radiusY to 0.155 before aspect is applied.
   */
  public static void addEllipseVertices(
      List<Float> vertices,
      float[] center,
      float radiusX,
      float radiusY,
      float angleDegrees,
      float alpha,
      float aspect,
      float roundness) {
    double angle = (float) Math.toRadians(angleDegrees);
    float cos = (float) Math.cos(angle);
    float sin = (float) Math.sin(angle);
    float round = clamp01(roundness) * 0.55f;
    float maxRadius = Math.max(radiusX, radiusY);
    float roundedX = radiusX + (maxRadius - radiusX) * round;
    float roundedY = (radiusY + (maxRadius - radiusY) * round) * aspect;
    int i = 0;
    while (i < 40) {
      float start = (float) (i * 6.283185307179586 / 40.0);
      i++;
      addVertex(vertices, center[0], center[1], 0.5f, 0.5f, alpha);
      addEllipsePoint(vertices, center, roundedX, roundedY, aspect, start, cos, sin, 0.0f);
      addEllipsePoint(vertices, center, roundedX, roundedY, aspect, (float) (i * 6.283185307179586 / 40.0), cos, sin, 0.0f);
    }
  }

  /**
   * The safe-hull test is skipped when that hull has fewer than 3 points; blocked hulls apply
   * regardless.
   */
  public static boolean isAllowedPoint(float[] point, HullSet hulls) {
    Point2 candidate = new Point2(point[0], point[1], 0.0f, 0.0f, 1.0f);
    if (hulls.faceSafeHull().size() >= 3 && !isInsideConvex(candidate, hulls.faceSafeHull())) {
      return false;
    }
    return !isInsideAny(candidate, hulls.blockedHulls());
  }

  public static void addTriangle(List<Float> vertices, Point2 a, Point2 b, Point2 c) {
    addPoint(vertices, a);
    addPoint(vertices, b);
    addPoint(vertices, c);
  }

  /**
   * Checks the center and four points 70% of the larger radius out along x and y; the ellipse's
   * rotation is not taken into account.
   */
  public static boolean isSpotAllowed(Spot spot, HullSet hulls) {
    if (!isAllowedPoint(spot.center(), hulls)) {
      return false;
    }
    float reach = Math.max(spot.radiusX(), spot.radiusY()) * 0.7f;
    if (reach <= 0.0f) {
      return true;
    }
    float[] center = spot.center();
    return isAllowedPoint(new float[] {center[0] + reach, center[1]}, hulls)
        && isAllowedPoint(new float[] {center[0] - reach, center[1]}, hulls)
        && isAllowedPoint(new float[] {center[0], center[1] + reach}, hulls)
        && isAllowedPoint(new float[] {center[0], center[1] - reach}, hulls);
  }

  // Keeps the parts of a triangle outside the holes, subdividing near hole edges.
  public static void addClippedTriangle(List<Float> vertices, Point2 a, Point2 b, Point2 c, List<List<Point2>> holes, int depth) {
    if (holes.isEmpty()) {
      addTriangle(vertices, a, b, c);
      return;
    }
    boolean aInside = isInsideAny(a, holes);
    boolean bInside = isInsideAny(b, holes);
    boolean cInside = isInsideAny(c, holes);
    // Triangles with all three corners inside holes are dropped; ones fully clear of every hole
    // are kept whole.
    if (!aInside || !bInside || !cInside) {
      if (!aInside && !bInside && !cInside && !triangleTouchesAny(a, b, c, holes)) {
        addTriangle(vertices, a, b, c);
        return;
      }
      // Splitting at edge midpoints into four children halves the size of the uncertain region at
      // each level.
      if (depth != 0) {
        Point2 ab = lerpPoint(a, b, 0.5f);
        Point2 bc = lerpPoint(b, c, 0.5f);
        Point2 ca = lerpPoint(c, a, 0.5f);
        int nextDepth = depth - 1;
        addClippedTriangle(vertices, a, ab, ca, holes, nextDepth);
        addClippedTriangle(vertices, ab, b, bc, holes, nextDepth);
        addClippedTriangle(vertices, ca, bc, c, holes, nextDepth);
        addClippedTriangle(vertices, ab, bc, ca, holes, nextDepth);
        return;
      }
      // lerp(lerp(a, b, 0.5), c, 1/3) equals (a + b + c) / 3, so a leaf triangle is kept only if
      // its centroid lies outside every hole.
      if (!isInsideAny(lerpPoint(lerpPoint(a, b, 0.5f), c, 0.33333334f), holes)) {
        addTriangle(vertices, a, b, c);
      }
    }
  }

  /**
   * Smallest center distance between any two large spots, or 0 when fewer than two are large.
   */
  public static float minSpotDistance(List<Spot> spots, ShapeConfig config, float faceScale) {
    float min = Float.MAX_VALUE;
    for (int i = 0; i < spots.size(); i++) {
      Spot first = spots.get(i);
      if (isLargeSpot(first, config, faceScale)) {
        for (int j = i + 1; j < spots.size(); j++) {
          Spot second = spots.get(j);
          if (isLargeSpot(second, config, faceScale)) {
            min = Math.min(min, distance(first.center(), second.center()));
          }
        }
      }
    }
    if (min == Float.MAX_VALUE) {
      return 0.0f;
    }
    return min;
  }

  /**
   * One mesh vertex in x, y, u, v, alpha order; hull points use u = v = 0 and alpha 1.
   */
  public record Point2(float posX, float posY, float u, float v, float alpha) {
  }

  /**
   * Per-level spot and glow settings; several names do not match their use, so check createSpot
   * and the region builders before changing a value.
   */
  public static final class ShapeConfig {
    public final int level;
    public final int baseCount;
    public final float densityScale;
    /**
     * Upper bound for both candidate placement and the intensity-scaled target.
     */
    public final int spotCount;
    public final float minSize;
    public final float maxSize;
    /**
     * minShade and maxShade bound Spot.alpha; minWarmth and maxWarmth bound Spot.shade;
     * minPriority and maxPriority bound Spot.warmth.
     */
    public final float minShade;
    public final float maxShade;
    public final float minWarmth;
    public final float maxWarmth;
    public final float minPriority;
    public final float maxPriority;
    /**
     * Also sets minSeparation, and placement tries are floored at 18.
     */
    public final int maxTries;
    public final float minSeparation;
    public final float shadeBias;
    /**
     * Higher values shrink the small band in pickSpotSize, sending more rolls to the tiny band.
     */
    public final float densityBias;
    /**
     * Scales the weights and one radius boost of the central feature ellipses.
     */
    public final float sizeScale;
    public final float secondaryAlpha;
    public final float primaryAlpha;
    public final float regionAlpha;
    public final float extraAlpha;
    public final float cheekAlpha;
    /**
     * 0 makes buildWarpedMeshLevel return an empty mesh.
     */
    public final float glowStrength;

    public ShapeConfig(
        int level,
        int baseCount,
        int spotCount,
        float densityScale,
        float minSize,
        float maxSize,
        float minShade,
        float maxShade,
        float minWarmth,
        float maxWarmth,
        float minPriority,
        float maxPriority,
        float densityBias,
        float sizeScale,
        float secondaryAlpha,
        float primaryAlpha,
        float regionAlpha,
        float extraAlpha,
        float cheekAlpha,
        float glowStrength,
        int maxTries) {
      this.level = level;
      this.baseCount = baseCount;
      this.spotCount = spotCount;
      this.densityScale = densityScale;
      this.minSize = minSize;
      this.maxSize = maxSize;
      this.minShade = minShade;
      this.maxShade = maxShade;
      this.minWarmth = minWarmth;
      this.maxWarmth = maxWarmth;
      this.minPriority = minPriority;
      this.maxPriority = maxPriority;
      this.densityBias = densityBias;
      this.sizeScale = sizeScale;
      this.secondaryAlpha = secondaryAlpha;
      this.primaryAlpha = primaryAlpha;
      this.regionAlpha = regionAlpha;
      this.extraAlpha = extraAlpha;
      this.cheekAlpha = cheekAlpha;
      this.glowStrength = glowStrength;
      this.maxTries = maxTries;
      // Example: maxTries 12 gives 0.01 + 5 * 0.0012 = 0.016, and maxTries 7 gives 0.01.
      this.minSeparation = Math.max(0.0F, 0.01F + (float)(maxTries - 7) * 0.0012F);
      // Lower bound of the random vertical stretch at yaw 0 in createSpot.
      this.shadeBias = level == 4 ? 0.9F : 0.8F;
    }
  }

  /**
   * A placed spot: center in [-1, 1] space, rotated ellipse radii, vertical aspect, and the colour
   * values written into its vertices; priority orders selection.
   */
  public record Spot(
      float[] center, float radiusX,
      float radiusY, float yAspectScale,
      float angleDegrees, float alpha,
      float shade, float warmth,
      float priority) {

    public float maxRadius() { return Math.max(this.radiusX, this.radiusY); }
  }

  /**
   * Weight only steers how many spots distributeCounts sends to the region and, in pickSpotSize,
   * the chance of large spots.
   */
  public record EllipseRegion(float[] center, float radiusX, float radiusY, float angleDegrees, float weight) {
  }

  /**
   * faceSafeHull limits where spots may land; any point inside a blocked hull is rejected.
   */
  public record HullSet(List<Point2> faceSafeHull, List<List<Point2>> blockedHulls) {
  }

  /**
   * Growable float array without boxing; data can be longer than size, and only the first size
   * floats are valid.
   */
  public static final class FloatList2 {
    public float[] data;
    public int size;

    public FloatList2(int capacityHint) { this.data = new float[Math.max(0, capacityHint)]; }

    public void add(float value) {
      this.ensureCapacity(this.size + 1);
      this.data[this.size++] = value;
    }

    public int size() { return this.size; }

    /**
     * Copies exactly size floats, leaving any spare capacity out.
     */
    public float[] toArray() { return Arrays.copyOf(this.data, this.size); }

    public final void ensureCapacity(int minCapacity) {
      if (minCapacity > this.data.length) {
        // Grows to at least 16 and at least double, so repeated adds run in amortized constant
        // time.
        int newCapacity = Math.max(minCapacity, Math.max(16, this.data.length * 2));
        this.data = Arrays.copyOf(this.data, newCapacity);
      }
    }
  }

  public record VertexData(FloatBuffer vertices, int vertexCount) {

    /**
     * Zero-length direct buffer with vertexCount 0, returned for short landmarks or disabled
     * levels.
     */
    public static VertexData empty() { return new VertexData(FaceGeometry2.toFloatBuffer(new float[0]), 0); }
  }

  public record SpotMesh(
      FloatBuffer vertices, int vertexCount, int spotCount, float maxSpotRadius, int anchorSpotCount, float minAnchorDistance) {

    /**
     * Empty spot mesh with all counts and sizes at 0.
     */
    public static SpotMesh createEmpty() {
      return new SpotMesh(FaceGeometry2.toFloatBuffer(new float[0]), 0, 0, 0.0F, 0, 0.0F);
    }
  }

}
