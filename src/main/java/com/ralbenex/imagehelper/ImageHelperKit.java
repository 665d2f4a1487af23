/*
 * Java front end to the imagehelper native library. Public methods check bitmap state and
 * arguments, report bad input through Preconditions3.fail, StateChecks2 or ErrorLogger, and call
 * the matching private native method. They then turn its raw arrays into a Rect, a List<Rect> or
 * null. The $default statics fill omitted arguments from a bit mask before delegating. Mask
 * methods that need a mutable bitmap may hand back a different Bitmap than the one passed in, so
 * callers should keep the return value.
 */
package com.ralbenex.imagehelper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.Size;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

import unnamed.ErrorLogger;
import unnamed.NonNull2;
import unnamed.Preconditions3;
import unnamed.StateChecks2;

public final class ImageHelperKit {
    @NonNull2
    public static final ImageHelperKit INSTANCE = new ImageHelperKit();

    public static final int DEFAULT_KERNEL_SIZE = 4;

    /**
     * These are the defaults that splitImageBlocks$default substitutes when the matching bit of
     * its mask is set; they pass that method's own checks (256 ≤ 1024, count > 0, ratio in [0,
     * 1)).
     */
    public static final int DEFAULT_MAX_BLOCK_COUNT = 4;

    public static final int DEFAULT_MAX_BLOCK_SIZE = 1024;

    public static final int DEFAULT_MIN_BLOCK_SIZE = 256;

    public static final float DEFAULT_OVERLAP_RATIO = 0.2F;

    public ImageHelperKit() {
    }

    // 默认参数入口：defaults 的位标记哪些参数取默认值
    public static boolean detectNonTransparentBounds$default(ImageHelperKit kit, Bitmap src, Rect out, int alphaThreshold, int defaults, Object marker) {
        // Bit 4 of defaults marks alphaThreshold as omitted and replaces it with 0; src and out
        // always come from the caller, and marker is ignored.
        return kit.detectNonTransparentBounds(src, out, (defaults & 4) != 0 ? 0 : alphaThreshold);
    }

    public static int[] initEraseMask$default(ImageHelperKit kit, Bitmap src, int[] outBounds, int defaults, Object marker) {
        // Bit 2 swaps outBounds for a fresh four-element array, which initEraseMask then fills in
        // place.
        return kit.initEraseMask(src, (defaults & 2) != 0 ? new int[4] : outBounds);
    }

    public static Bitmap optimizeAiHairMask$default(ImageHelperKit kit, Bitmap mask, int edgeRadius, int defaults, Object marker) {
        // Bit 2 substitutes an edge radius of 20.
        return kit.optimizeAiHairMask(mask, (defaults & 2) != 0 ? 20 : edgeRadius);
    }

    public static List<Rect> splitImageBlocks$default(ImageHelperKit kit, Bitmap bitmap, int minBlockSize, int maxBlockSize, int maxBlockCount, float overlapRatio, int defaults, Object marker) {
        // Bits 2, 4, 8 and 0x10 select the default min size, max size, block count and overlap
        // ratio, in that order; for example defaults 0x12 keeps the caller's maxBlockSize and
        // maxBlockCount but uses 256 and 0.2.
        return kit.splitImageBlocks(bitmap, (defaults & 2) != 0 ? DEFAULT_MIN_BLOCK_SIZE : minBlockSize, (defaults & 4) != 0 ? DEFAULT_MAX_BLOCK_SIZE : maxBlockSize, (defaults & 8) != 0 ? DEFAULT_MAX_BLOCK_COUNT : maxBlockCount,
                (defaults & 0x10) != 0 ? DEFAULT_OVERLAP_RATIO : overlapRatio);
    }

    @Nullable
    public final float[] approxPolygon(@NonNull2 float[] poly, float epsilon, boolean closed) {
        // Empty or odd-length input is rejected because the array is read as x, y pairs; for
        // example length 7 holds three points and a stray x.
        if (poly.length == 0) return null;
        if (poly.length % 2 != 0) return null;

        float[] result = nativeApproxPolyDP(poly, epsilon, closed);
        // A two-element result is a single point, which cannot form a polygon, so it is reported
        // as null just like a native failure.
        if (result == null || result.length == 2) {
            return null;
        } else {
            return result;
        }
    }


    public final float autoAngle(@NonNull2 Bitmap bitmap) {
        return nativeAutoAngle(bitmap);
    }

    public final boolean detectNonTransparentBounds(@NonNull2 Bitmap src, @NonNull2 Rect out, int alphaThreshold) {
        // Clearing out first means every false return leaves an empty Rect rather than stale
        // bounds.
        out.setEmpty();
        if (src.isRecycled()) return false;

        int[] bounds = nativeDetectNonTransparentAreas(src, alphaThreshold);
        if (bounds == null || bounds.length < 4) return false;

        // The native array is read as left, top, right, bottom; any entries past the fourth are
        // ignored.
        out.left = bounds[0];
        out.top = bounds[1];
        out.right = bounds[2];
        out.bottom = bounds[3];
        return true;
    }

    @Nullable
    public final int[] detectLines(@NonNull2 Bitmap bitmap, int gaussKernelSize, int cannyLow, int cannyHigh, int probHoughLineThreshold, float probHoughLineMinLength, float probHoughLineMaxGap) {
        return nativeDetectionLine(bitmap, gaussKernelSize, cannyLow, cannyHigh, probHoughLineThreshold, probHoughLineMinLength, probHoughLineMaxGap);
    }


    public final boolean dilate(@NonNull2 Bitmap bitmap, int kernelSize) {
        // Only recycling and kernelSize ≥ 1 are checked here; unlike erode there is no config
        // check, and the native call works on the bitmap in place and reports success.
        if (bitmap.isRecycled()) {
            Preconditions3.fail("图格式错误");
            return false;
        } else if (kernelSize >= 1) {
            return nativeDilate(bitmap, kernelSize);
        } else {
            Preconditions3.fail("kernelSize错误");
            return false;
        }
    }

    @NonNull2
    public final Bitmap applyKernelInRect(@NonNull2 Bitmap bitmap, @NonNull2 RectF rect, @NonNull2 Function2<? super Bitmap, ? super Integer, Bitmap> handle) {
        // The requested rect is clipped to the bitmap. RectF.intersect leaves rectF as the full
        // bitmap bounds when the two do not overlap, so the estimate then uses the whole image.
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        rectF.intersect(rect);
        // 按有效区域面积估算核大小，取奇数并限制在 [3, 25]
        int kernelSize = (int) (float) Math.sqrt(rectF.width() * rectF.height() / 20F);
        // Even sizes are bumped up by one so the kernel has a centre. Example: a 60×60 area gives
        // sqrt(3600/20) ≈ 13.4, truncated to 13 and kept; a 200×100 area gives sqrt(1000) ≈ 31,
        // which is clamped to 25.
        kernelSize = kernelSize % 2 == 0 ? kernelSize + 1 : kernelSize;
        kernelSize = RangesKt.coerceIn(kernelSize, 3, 25);
        Log.e("kernelSize", String.valueOf(kernelSize));
        // The bitmap is dilated in place, then handle receives that same bitmap and the kernel
        // size used, and its result becomes the return value.
        if (dilate(bitmap, kernelSize)) {
            return handle.invoke(bitmap, kernelSize);
        } else {
            ErrorLogger.error("膨胀失败");
            return null;
        }
    }

    public final boolean erode(@NonNull2 Bitmap bitmap, @NonNull2 Bitmap outBitmap, int kernelSize) {
        // Both bitmaps must share a config and be live; the native call writes the eroded image
        // into outBitmap.
        if (bitmap.getConfig() != outBitmap.getConfig() || bitmap.isRecycled() || outBitmap.isRecycled()) {
            Preconditions3.fail("图格式错误");
            return false;
        } else if (kernelSize >= 1) {
            return nativeErode(bitmap, outBitmap, kernelSize);
        } else {
            Preconditions3.fail("kernelSize错误");
            return false;
        }
    }

    @Nullable
    public final int[][] getDetectionOutlineAndCenter(@NonNull2 Bitmap bitmap, @NonNull2 int[] types) {
        return nativeGetDetectionOutlineAndCenterPoint(bitmap, types);
    }

    @Nullable
    public final int[] getDetectionTypes(@Nullable Bitmap bitmap) {
        if (bitmap == null) return null;

        return nativeGetDetectionTypes(bitmap);
    }

    @Size(4L)
    @NonNull2
    public final int[] initEraseMask(@NonNull2 Bitmap src, @NonNull2 int[] outBounds) {
        // A caller array of length four or more is reused and returned; a shorter one is left
        // untouched and a new array is returned instead.
        int[] bounds = outBounds.length < 4 ? new int[4] : outBounds;

        // Every slot starts at -1, so any bound the native call does not write stays recognisably
        // unset.
        for (int it = 0; it < 4; it++) {
            bounds[it] = -1;
        }

        nativeInitEraseMask(src, bounds);
        return bounds;
    }

    public final boolean lineMatching(@NonNull2 Bitmap bitmap, @NonNull2 int[] line, float angleThreshold, float edgeRatio, float nonTransparentRatio) {
        return nativeLineMatching(bitmap, line, angleThreshold, edgeRatio, nonTransparentRatio);
    }

    public final boolean medianBlur(@NonNull2 Bitmap bitmap, @NonNull2 Bitmap outBitmap, int kernelSize) {
        if (bitmap.getConfig() != outBitmap.getConfig() || bitmap.isRecycled() || outBitmap.isRecycled()) {
            Preconditions3.fail("图格式错误");
            return false;
        } else if (kernelSize >= 3 && kernelSize % 2 != 0) {
            return nativeMedianBlur(bitmap, outBitmap, kernelSize);
        } else {
            Preconditions3.fail("kernelSize错误");
            return false;
        }
    }

    @NonNull2
    public final Bitmap optimizeAiHairMask(@NonNull2 Bitmap mask, int edgeRadius) {
        if (mask.getConfig() != Bitmap.Config.ARGB_8888 || mask.isRecycled()) {
            Preconditions3.fail("图格式错误");
            return null;
        } else {
            // The native step edits pixels in place, so an immutable mask is replaced by a mutable
            // copy and the original is recycled. The caller must switch to the returned bitmap and
            // stop using the one passed in.
            if (!mask.isMutable()) {
                Bitmap copy = mask.copy(Bitmap.Config.ARGB_8888, true);
                mask.recycle();
                mask = copy;
            }

            // A native failure surfaces as an unchecked RuntimeException rather than as a return
            // flag.
            if (!nativeOptimizeAiHairMask(mask, edgeRadius)) throw new RuntimeException();
            return mask;
        }
    }

    @NonNull2
    public final Bitmap optimizeEraseMask(@NonNull2 Bitmap mask, @NonNull2 RectF bleedRect) {
        Bitmap bitmap2;
        // The native step works on a mutable ALPHA_8 bitmap, and anything else is copied into one;
        // unlike the hair-mask methods, the input is never recycled here.
        if (mask.isMutable() && mask.getConfig() == Bitmap.Config.ALPHA_8) {
            bitmap2 = mask;
        } else {
            bitmap2 = mask.copy(Bitmap.Config.ALPHA_8, true);
        }

        // The bleed rect is rounded and clamped to the mask. For example, left -3.4 rounds to -3
        // and becomes 0, and right 1030.6 on a 1024-wide mask rounds to 1031 and becomes 1024.
        // Left and top are not capped at the size, nor are right and bottom held at zero or above.
        int left = RangesKt.coerceAtLeast(MathKt.roundToInt(bleedRect.left), 0);
        int top = RangesKt.coerceAtLeast(MathKt.roundToInt(bleedRect.top), 0);
        int right = RangesKt.coerceAtMost(MathKt.roundToInt(bleedRect.right), mask.getWidth());
        int bottom = RangesKt.coerceAtMost(MathKt.roundToInt(bleedRect.bottom), mask.getHeight());
        if (!nativeOptimizeEraseMask(bitmap2, left, top, right, bottom)) throw new RuntimeException();
        return bitmap2;
    }

    @NonNull2
    public final Bitmap optimizeHairMask(@NonNull2 Bitmap mask) {
        if (mask.getConfig() != Bitmap.Config.ARGB_8888 || mask.isRecycled()) {
            Preconditions3.fail("图格式错误");
            return null;
        } else {
            // The same copy-and-recycle rule as optimizeAiHairMask applies, so the return value
            // replaces the argument.
            if (!mask.isMutable()) {
                Bitmap copy = mask.copy(Bitmap.Config.ARGB_8888, true);
                mask.recycle();
                mask = copy;
            }

            if (!nativeOptimizeHairMask(mask)) throw new RuntimeException();
            return mask;
        }
    }

    @NonNull2
    public final List<Rect> splitImageBlocks(@NonNull2 Bitmap bitmap, int minBlockSize, int maxBlockSize, int maxBlockCount, float overlapRatio) {
        if (bitmap.isRecycled()) {
            Preconditions3.fail("input bitmap is recycled");
            return null;
        } else if (minBlockSize <= 0) {
            Preconditions3.fail("minBlockSize must be positive");
            return null;
        } else if (maxBlockSize < minBlockSize) {
            Preconditions3.fail("maxBlockSize must be greater than or equal to minBlockSize");
            return null;
        } else if (maxBlockCount <= 0) {
            Preconditions3.fail("maxBlockCount must be positive");
            return null;
        } else if (!(Math.abs(overlapRatio) <= Float.MAX_VALUE) || !RangesKt.rangeUntil(0.0F, 1.0F).contains(overlapRatio)) {
            Preconditions3.fail("overlapRatio must be finite and within [0, 1)");
            return null;
        } else {
            int[] rawRects = nativeSplitImageBlocks(bitmap, minBlockSize, maxBlockSize, maxBlockCount, overlapRatio);
            if (rawRects == null) {
                ErrorLogger.error("split image blocks failed");
                return null;
            } else if (rawRects.length % 4 != 0) {
                StateChecks2.fail("invalid native image block rect result");
                return null;
            } else {
                int blockCount = rawRects.length / 4;
                ArrayList<Rect> result = new ArrayList<>(blockCount);

                // Flat left, top, right, bottom quadruples are unpacked: a 12-int array becomes
                // three Rects, read from offsets 0, 4 and 8 in native order.
                for (int index = 0; index < blockCount; ++index) {
                    int offset = index * 4;
                    result.add(new Rect(rawRects[offset], rawRects[offset + 1], rawRects[offset + 2], rawRects[offset + 3]));
                }

                return result;
            }
        }
    }

    private native float[] nativeApproxPolyDP(float[] poly, float epsilon, boolean closed);

    private native float nativeAutoAngle(Bitmap bitmap);

    private native int[] nativeDetectNonTransparentAreas(Bitmap src, int alphaThreshold);

    private native int[] nativeDetectionLine(Bitmap bitmap, int gaussKernelSize, int cannyLow, int cannyHigh, int probHoughLineThreshold, float probHoughLineMinLength, float probHoughLineMaxGap);

    private native boolean nativeDilate(Bitmap bitmap, int kernelSize);

    private native boolean nativeErode(Bitmap bitmap, Bitmap outBitmap, int kernelSize);

    private native int[][] nativeGetDetectionOutlineAndCenterPoint(Bitmap bitmap, int[] types);

    private native int[] nativeGetDetectionTypes(Bitmap bitmap);

    private native void nativeInitEraseMask(Bitmap src, int[] outBounds);

    private native boolean nativeLineMatching(Bitmap bitmap, int[] line, float angleThreshold, float edgeRatio, float nonTransparentRatio);

    private native boolean nativeMedianBlur(Bitmap bitmap, Bitmap outBitmap, int kernelSize);

    private native boolean nativeOptimizeAiHairMask(Bitmap mask, int edgeRadius);

    private native boolean nativeOptimizeEraseMask(Bitmap mask, int left, int top, int right, int bottom);

    private native boolean nativeOptimizeHairMask(Bitmap mask);

    private native int[] nativeSplitImageBlocks(Bitmap bitmap, int minBlockSize, int maxBlockSize, int maxBlockCount, float overlapRatio);

    /**
     * This native method is the only one exposed directly, with no Java-side checks on recycling
     * or configs.
     */
    public final native boolean thinBody(@NonNull2 Bitmap bitmap, @NonNull2 Bitmap outBitmap, @NonNull2 Bitmap mask, float bodyBlur, float shadowBlur, float shadowTransparencyMax, float shadowTransform, float shadowOffsetRatio, float shadowBaseHarden, float shadowSoftRatio);

    static {
        // The library is loaded when the class initialises, before any native method can run.
        System.loadLibrary("imagehelper");
    }

}
