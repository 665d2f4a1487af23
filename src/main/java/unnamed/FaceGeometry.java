/*
 * Provides static 2-D geometry helpers over points packed into a long (x float bits in the high 32
 * bits, y in the low 32 bits), and turns a PoseData landmark array into a BodyWarpRuntimePose.
 * analyzeFace reads coordinate pairs with getCoord and extractPoints, derives a padded bounding
 * box with computeBounds and a face box with computeFaceBox, and checks the shoulder and hip pairs
 * with bothInRange. It then scales x by the aspect ratio so that x and y distances are comparable,
 * and builds the torso direction, widths and shoulder points, falling back to fixed values when
 * landmarks are missing. The value -1 serves as the absent marker for coordinates, boxes and
 * points throughout.
 */
package unnamed;

import java.util.Arrays;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

public final class FaceGeometry {
    @NonNull2
    public static final float[] defaultBounds;
    @NonNull2
    public static final int[] indices;
    public static final long zeroPoint;
    /**
     * Packed (-1, -1), used as the absent point; isInRange rejects it because -1 lies below -0.1.
     */
    public static final long defaultPoint;

    static {
        float[] initialBounds = new float[]{-1.0F, -1.0F, -1.0F, -1.0F};
        defaultBounds = initialBounds;
        indices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        zeroPoint = pack(0.0F, 0.0F);
        defaultPoint = pack(-1.0F, -1.0F);
    }

    public static final float unpackX(long packed) {
        // The arithmetic shift moves the high word down and the int cast drops the rest,
        // recovering the float bits of x.
        return Float.intBitsToFloat((int)(packed >> 32));
    }

    public static final float unpackY(long packed) {
        // The mask keeps only the low word, so the x bits above cannot leak into y.
        return Float.intBitsToFloat((int)(packed & 4294967295L));
    }

    public static final float clamp01(float value) {
        return RangesKt.coerceIn(value, 0.0F, 1.0F);
    }

    public static final long pack(float x, float y) {
        long xBits = Float.floatToRawIntBits(x);
        long yBits = Float.floatToRawIntBits(y);
        // y is masked because a negative float such as -1.0F has its sign bit set, and widening it
        // to long would sign-extend ones over the x half.
        return LongUtils.of(yBits & 4294967295L | xBits << 32);
    }

    public static final float dot(long point, long other) {
        return LongUtils.x(point) * LongUtils.x(other) + LongUtils.y(point) * LongUtils.y(other);
    }

    public static final long normalize(long vector) {
        float len = length(vector);
        // Vectors shorter than 1e-4 return the unit vector (0, 1) instead of dividing by a
        // near-zero length.
        return len < 1.0E-4F ? pack(0.0F, 1.0F) : LongUtils.divide(vector, len);
    }

    public static final float length(long vector) {
        return (float)Math.hypot(LongUtils.x(vector), LongUtils.y(vector));
    }

    public static final float distance(long point, long other) {
        return length(LongUtils.minus(point, other));
    }

    public static final long clampPoint(long point) {
        return pack(clamp01(LongUtils.x(point)), clamp01(LongUtils.y(point)));
    }

    public static final float sign(float value) {
        return value > 0.0F ? 1.0F : (value < 0.0F ? -1.0F : 0.0F);
    }

    @NonNull2
    public static final BodyWarpRuntimePose analyzeFace(int width, int height, @NonNull2 PoseData pose) {
        if (width <= 0) {
            Preconditions3.require("width must be positive");
            return null;
        } else if (height <= 0) {
            Preconditions3.require("height must be positive");
            return null;
        } else {
            // For a 1080x1920 frame the ratio is 0.5625. Multiplying a normalised x by it
            // expresses x in units of the frame height, matching y.
            float aspectRatio = (float)width / (float)height;
            // At least 66 floats are needed, which is 33 points of two values each under
            // getCoord's index*2 layout; shorter arrays are replaced by default landmarks.
            float[] landmarks = pose.getLandmarks().length >= 66 ? pose.getLandmarks() : PoseChecks.INSTANCE.defaultLandmarks();
            float[] bounds = computeBounds(landmarks);
            float[] faceBox = computeFaceBox(landmarks);
            float[] shoulders = extractPoints(landmarks, 11, 12);
            float[] hips = extractPoints(landmarks, 23, 24);
            float[] elbows = extractPoints(landmarks, 13, 14);
            float[] wrists = extractPoints(landmarks, 15, 16);
            float[] knees = extractPoints(landmarks, 25, 26);
            float[] ankles = extractPoints(landmarks, 27, 28);
            long leftShoulderRaw = pack(shoulders[0], shoulders[1]);
            long rightShoulderRaw = pack(shoulders[2], shoulders[3]);
            long leftHipRaw = pack(hips[0], hips[1]);
            long rightHipRaw = pack(hips[2], hips[3]);
            // Presence is tested on the raw, unscaled coordinates against the range -0.1 to 1.1.
            boolean hasShoulders = bothInRange(leftShoulderRaw, rightShoulderRaw);
            boolean hasHips = bothInRange(leftHipRaw, rightHipRaw);
            long leftShoulder = scaleXBy(leftShoulderRaw, aspectRatio);
            long rightShoulder = scaleXBy(rightShoulderRaw, aspectRatio);
            long leftHip = scaleXBy(leftHipRaw, aspectRatio);
            long rightHip = scaleXBy(rightHipRaw, aspectRatio);
            long shoulderMid = LongUtils.scale(LongUtils.plus(leftShoulder, rightShoulder), 0.5F);
            long hipMid = LongUtils.scale(LongUtils.plus(leftHip, rightHip), 0.5F);
            long torsoVector = LongUtils.minus(hipMid, shoulderMid);
            float torsoLength = length(torsoVector);
            // A torso is used only when both pairs are present and the scaled
            // shoulder-to-hip-midpoint distance is at least 0.02.
            boolean hasTorso = hasShoulders && hasHips && torsoLength >= 0.02F;
            long fallbackDownward;
            if (hasTorso) {
                fallbackDownward = adjustPoint(torsoVector);
            } else {
                fallbackDownward = pack(0.0F, 1.0F);
            }

            // Fallback sizes: shoulder width 0.16, hip width 72% of shoulder width, and torso
            // length the larger of 1.25 shoulder widths or 0.18. With 0.16 that gives 0.2.
            float shoulderWidth = hasShoulders ? Math.max(distance(leftShoulder, rightShoulder), 0.02F) : 0.16F;
            float hipWidth = hasHips ? Math.max(distance(leftHip, rightHip), 0.02F) : shoulderWidth * 0.72F;
            torsoLength = hasTorso ? torsoLength : Math.max(shoulderWidth * 1.25F, 0.18F);
            // The shoulders are moved against the downward direction by 10% of torso length. For
            // example, length 0.3 with direction (0, 1) gives offset (0, 0.03), which raises both
            // shoulders by 0.03.
            long neckOffset = hasShoulders ? LongUtils.scale(fallbackDownward, 0.1F * torsoLength) : zeroPoint;
            long visualLeftShoulder = LongUtils.minus(leftShoulder, neckOffset);
            long visualRightShoulder = LongUtils.minus(rightShoulder, neckOffset);
            // Dividing x by aspectRatio undoes the scaling, returning the shifted shoulders to
            // normalised coordinates.
            long normalizedLeftShoulder = hasShoulders ? pack(LongUtils.x(visualLeftShoulder) / aspectRatio, LongUtils.y(visualLeftShoulder)) : defaultPoint;
            long normalizedRightShoulder = hasShoulders ? pack(LongUtils.x(visualRightShoulder) / aspectRatio, LongUtils.y(visualRightShoulder)) : defaultPoint;
            long shoulderMidRaw = defaultPoint;
            if (hasShoulders) {
                // Midpoints suffixed Raw are averaged from the unscaled input points, not the
                // aspect-scaled ones.
                shoulderMidRaw = pack((LongUtils.x(leftShoulderRaw) + LongUtils.x(rightShoulderRaw)) * 0.5F, (LongUtils.y(leftShoulderRaw) + LongUtils.y(rightShoulderRaw)) * 0.5F);
            }

            long normalizedShoulderMid = defaultPoint;
            if (hasShoulders) {
                normalizedShoulderMid = pack((LongUtils.x(normalizedLeftShoulder) + LongUtils.x(normalizedRightShoulder)) * 0.5F, (LongUtils.y(normalizedLeftShoulder) + LongUtils.y(normalizedRightShoulder)) * 0.5F);
            }

            long hipMidRaw = defaultPoint;
            if (hasHips) {
                hipMidRaw = pack((LongUtils.x(leftHipRaw) + LongUtils.x(rightHipRaw)) * 0.5F, (LongUtils.y(leftHipRaw) + LongUtils.y(rightHipRaw)) * 0.5F);
            }

            return new BodyWarpRuntimePose(aspectRatio, landmarks, bounds, faceBox, shoulders, hips, elbows, wrists, knees, ankles, hasShoulders, hasHips, hasTorso, 
                leftShoulder, rightShoulder, leftHip, rightHip, fallbackDownward, shoulderWidth, hipWidth, torsoLength,
                visualLeftShoulder, visualRightShoulder, normalizedLeftShoulder, normalizedRightShoulder, shoulderMidRaw, normalizedShoulderMid, hipMidRaw
            );
        }
    }

    public static final float getCoord(@NonNull2 float[] coords, int index, int component) {
        // Point i occupies offsets 2i and 2i+1. An offset outside the array returns -1, so index
        // 40 in a 66-float array reads -1.
        int offset = index * 2 + component;
        return offset >= 0 && offset < coords.length ? coords[offset] : -1.0F;
    }

    @NonNull2
    public static final float[] extractPoints(@NonNull2 float[] coords, int first, int second) {
        return new float[]{getCoord(coords, first, 0), getCoord(coords, first, 1), getCoord(coords, second, 0), getCoord(coords, second, 1)};
    }

    @NonNull2
    public static final float[] computeBounds(@NonNull2 float[] coords) {
        int count = 0;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int index : indices) {
            PoseChecks checks = PoseChecks.INSTANCE;
            if (checks.isPresent(coords, index)) {
                float x = checks.xAt(coords, index);
                float y = checks.yAt(coords, index);
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                ++count;
            }
        }

        // Fewer than three present points among indices 0 to 10 give the absent box.
        if (count < 3) {
            return Arrays.copyOf(defaultBounds, defaultBounds.length);
        }

        // The extent is floored at 0.01 so padding never collapses to zero. Points spanning x 0.4
        // to 0.6 and y 0.3 to 0.4 pad to x 0.33 to 0.67 and y 0.205 to 0.48, each clamped to -0.05
        // to 1.05.
        float widthX = Math.max(maxX - minX, 0.01F);
        float heightX = Math.max(maxY - minY, 0.01F);
        float padX = widthX * 0.35F;
        float padTop = heightX * 0.95F;
        float padBottom = heightX * 0.8F;
        return new float[]{RangesKt.coerceIn(minX - padX, -0.05F, 1.05F),
                RangesKt.coerceIn(minY - padTop, -0.05F, 1.05F), RangesKt.coerceIn(maxX + padX, -0.05F, 1.05F),
                RangesKt.coerceIn(maxY + padBottom, -0.05F, 1.05F)};
    }

    public static final float scaledDistance(@NonNull2 float[] coords, int index, int width, int height) {
        // index is a raw array offset here, not a point index as in getCoord.
        float dx = coords[index] * (float)width;
        float dy = coords[index + 1] * (float)height;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static final float step(float edge, float value) {
        return value < edge ? 0.0F : 1.0F;
    }

    public static final float smoothstep(float edge0, float edge1, float value) {
        // Equal edges fall back to a hard step, avoiding a division by zero.
        if (edge0 == edge1) {
            return value < edge0 ? 0.0F : 1.0F;
        } else {
            float x = clamp01((value - edge0) / (edge1 - edge0));
            // Cubic Hermite 3x² − 2x³, which eases in and out between the edges.
            return x * x * (3.0F - 2.0F * x);
        }
    }

    // Pulls directions that are already close to vertical further onto the vertical axis.
    public static final long adjustPoint(long vector) {
        // The slope ratio |x|/|y| (with y floored at 0.001) picks the pull. At 0.1 or below the
        // direction moves 70% toward the vertical, at 0.34 or above it is unchanged, and between
        // these the weight eases down. The result is renormalised.
        long direction = normalize(vector);
        return normalize(lerpPoint(direction, pack(0.0F, LongUtils.y(direction) < 0.0F ? -1.0F : 1.0F),
                (1.0F - smoothstep(0.1F, 0.34F, Math.abs(LongUtils.x(direction)) / Math.max(Math.abs(LongUtils.y(direction)), 0.001F))) * 0.7F));
    }

    public static final float gaussian(float value, float sigma, float radius) {
        // Peaks at 1 when value equals sigma, so sigma acts as the centre and radius as the width,
        // floored at 0.001.
        float scaled = (value - sigma) / Math.max(radius, 0.001F);
        return (float)Math.exp((double)(-scaled * scaled));
    }

    public static final boolean isInRange(long point) {
        return LongUtils.x(point) >= -0.1F && LongUtils.y(point) >= -0.1F && LongUtils.x(point) <= 1.1F && LongUtils.y(point) <= 1.1F;
    }

    public static final boolean bothInRange(long a, long b) {
        return isInRange(a) && isInRange(b);
    }

    public static final long scaleXBy(long point, float scale) {
        return pack(LongUtils.x(point) * scale, LongUtils.y(point));
    }

    @Nullable
    public static final LongUtils averagePoints(@Nullable LongUtils a, @Nullable LongUtils b) {
        return a != null && b != null ?
            LongUtils.box(pack((LongUtils.x(a.value()) + LongUtils.x(b.value())) * 0.5F, (LongUtils.y(a.value()) + LongUtils.y(b.value())) * 0.5F))
            : a == null ? b : a;
    }

    @Nullable
    public static final LongUtils centroid(@NonNull2 float[] coords, @NonNull2 int... indices) {
        float sumX = 0.0F;
        int count = 0;
        float sumY = 0.0F;
        for (int index : indices) {
            PoseChecks checks = PoseChecks.INSTANCE;
            if (checks.isPresent(coords, index)) {
                sumX += checks.xAt(coords, index);
                sumY += checks.yAt(coords, index);
                ++count;
            }
        }

        if (count > 0) {
            float total = (float)count;
            return LongUtils.box(pack(sumX / total, sumY / total));
        } else {
            return null;
        }
    }

    @NonNull2
    public static final float[] lerpArrays(@NonNull2 float[] from, @NonNull2 float[] to, float t) {
        // Each entry is from + to·t clamped to 0..1, so to acts as an offset. Both arrays are
        // walked in pairs, which expects an even length with to at least as long as from.
        float[] result = new float[from.length];
        for (int i = 0; i < from.length; i += 2) {
            result[i] = clamp01(from[i] + to[i] * t);
            int offset = i + 1;
            result[offset] = clamp01(from[offset] + to[offset] * t);
        }

        return result;
    }

    public static final float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static final long lerpPoint(long a, long b, float t) {
        return pack(lerp(LongUtils.x(a), LongUtils.x(b), t), lerp(LongUtils.y(a), LongUtils.y(b), t));
    }

    public static final long packRaw(float x, float y) {
        long xBits = Float.floatToRawIntBits(x);
        long yBits = Float.floatToRawIntBits(y);
        // Same bit layout as pack, but the long is returned without passing through LongUtils.of.
        return yBits & 4294967295L | xBits << 32;
    }

    public static final boolean hasNonZeroParams(@NonNull2 BodyShapingConfig config) {
        // True when any of the eleven strengths differs from zero by more than 0.001.
        return Math.abs(config.getSmallHeadStrength()) > 0.001F || Math.abs(config.getHeadWrapFaceStrength()) > 0.001F ||
            Math.abs(config.getWaistStrength()) > 0.001F || Math.abs(config.getAbdomenSlimStrength()) > 0.001F ||
            Math.abs(config.getArmSlimStrength()) > 0.001F || Math.abs(config.getLegLengthStrength()) > 0.001F ||
            Math.abs(config.getLegSlimStrength()) > 0.001F || Math.abs(config.getNeckLengthStrength()) > 0.001F ||
            Math.abs(config.getSwanNeckStrength()) > 0.001F || Math.abs(config.getNeckWidthStrength()) > 0.001F ||
            Math.abs(config.getShoulderWidthStrength()) > 0.001F;
    }

    @NonNull2
    public static final float[] computeFaceBox(@NonNull2 float[] coords) {
        // The centre averages the eye-group centroid (1 to 3) and mouth-group centroid (4 to 6).
        // If both are absent it uses points 2, 5 and 0, and if those are absent too it returns the
        // absent box.
        LongUtils eyeCenter = centroid(coords, 1, 2, 3);
        LongUtils mouthCenter = centroid(coords, 4, 5, 6);
        LongUtils center = averagePoints(eyeCenter, mouthCenter);
        if (center == null) {
            center = centroid(coords, 2, 5, 0);
            if (center == null) {
                return Arrays.copyOf(defaultBounds, defaultBounds.length);
            }
        }

        long centerPoint = center.value();
        LongUtils wristCenter = centroid(coords, 9, 10);
        if (wristCenter != null) {
            long wristPoint = wristCenter.value();
            float x = LongUtils.x(wristPoint);
            // The returned array holds the centre followed by the wrist-group centroid pushed 65%
            // further away from the centre. For example, centre y 0.3 and wrist y 0.5 give 0.63
            // before clamping.
            float y = LongUtils.y(wristPoint) + (LongUtils.y(wristPoint) - LongUtils.y(centerPoint)) * 0.65F;
            return new float[]{LongUtils.x(centerPoint), LongUtils.y(centerPoint), RangesKt.coerceIn(x, -0.05F, 1.05F), RangesKt.coerceIn(y, -0.05F, 1.05F)};
        } else {
            return Arrays.copyOf(defaultBounds, defaultBounds.length);
        }
    }

    public static final float floatFromBits(int bits) {
        return Float.intBitsToFloat(bits);
    }

    public static final long getDefaultPoint() {
        return defaultPoint;
    }

    public static final long getZeroPoint() {
        return zeroPoint;
    }

    public static final long maxPoint(long a, long b) {
        // Takes the component-wise maximum of the two points.
        return pack(Math.max(LongUtils.x(a), LongUtils.x(b)), Math.max(LongUtils.y(a), LongUtils.y(b)));
    }
}
