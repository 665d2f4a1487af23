/*
 * Works out how far an image of a given width and height must be enlarged to reach a target aspect
 * ratio. It returns the enlarged size together with the original image's rectangle centered inside
 * it. The ratio is a long whose high 32 bits are read as width and whose low 32 bits are read as
 * height, and it is compared with IdPacker.pack of the size. calculateCropRect uses fitRectToRatio
 * to get an enclosing rectangle, scales both rectangles so the longer side becomes MAX_DIMENSION
 * to measure the gap, and falls back to a fixed 4/3 enlargement when the gap is tiny. The Bitmap
 * and ImageBitmap variants only forward their dimensions.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.IntRectKt;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * CropRectCalculator：裁剪区域计算器（Compose）
 *
 * 作用：
 *  1. 根据目标比例 AspectRatio 计算需要扩展/调整的裁剪区域
 *  2. 提供缩放和位移工具函数
 *  3. 支持 Bitmap / ImageBitmap 快捷计算
 */
public final class CropRectCalculator {

    // 缩放计算时较长边的目标长度
    public static final int MAX_DIMENSION = 1024;

    /**
     * 将 IntRect 转换为 Android Rect
     */
    @NonNull
    public static final Rect toAndroidRect(@NonNull IntRect rect) {
        return new Rect(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
    }

    /**
     * 根据原始宽高和目标比例计算裁剪区域及扩展范围
     *
     * @param width  原始宽度
     * @param height 原始高度
     * @param ratio  目标比例
     * @return ExtensionRange，包含扩展后的宽高和裁剪矩形
     */
    @Stable
    @NonNull
    public static final ExtensionRange calculateCropRect(int width, int height, long ratio) {
        // 1. 如果比例为零，返回原始矩形
        if (ratio == 0L) {
            // A zero ratio means no target shape, so nothing is added around the image.
            IntRect intRect = new IntRect(0, 0, width, height);
            return new ExtensionRange(width, height, intRect);
        }

        // 2. 如果已经是目标比例，则宽高各扩展到 4/3
        if (IdPacker.INSTANCE.pack(width, height) == ratio) {
            // Example: 300x400 gives 400x533 (533.33 rounded), dx 50 and dy 66 because integer
            // division drops the half.
            final int scale = 4;
            int newWidth = MathKt.roundToInt(((float) scale) * width / ((float) 3));
            int newHeight = MathKt.roundToInt(((float) scale) * height / ((float) 3));
            int dx = (newWidth - width) / 2;
            int dy = (newHeight - height) / 2;
            IntRect intRect = new IntRect(dx, dy, dx + width, dy + height);
            return new ExtensionRange(newWidth, newHeight, intRect);
        }

        // 3. 计算适应目标比例的矩形
        IntRect intRect = new IntRect(0, 0, width, height);
        androidx.compose.ui.geometry.Rect crop = fitRectToRatio(intRect, ratio);

        // 4. 根据最大维度缩放计算
        float scaleFactor = ((float) MAX_DIMENSION) / RangesKt.coerceAtLeast(crop.getRight() - crop.getLeft(), crop.getBottom() - crop.getTop());
        androidx.compose.ui.geometry.Rect scaledCrop = scaleRect(crop, scaleFactor);
        androidx.compose.ui.geometry.Rect scaledRect = scaleRect(IntRectKt.toRect(intRect), scaleFactor);

        // 5. 判断是否需要扩展
        int dWidth = MathKt.roundToInt((scaledCrop.getRight() - scaledCrop.getLeft()) - (scaledRect.getRight() - scaledRect.getLeft()));
        int dHeight = MathKt.roundToInt((scaledCrop.getBottom() - scaledCrop.getTop()) - (scaledRect.getBottom() - scaledRect.getTop()));

        int expandedWidth, expandedHeight;
        // Example: 1000x1005 with target 1:1 fits to 1005x1005. The scale is 1024/1005, so dWidth
        // rounds 1024-1018.9 to 5 and dHeight is 0. The gap counts as tiny, and the image grows by
        // 4/3 instead.
        if ((dWidth == 0 && dHeight <= 10) || (dHeight == 0 && dWidth <= 10)) {
            // 差距小于阈值，扩展 1/3
            expandedWidth = MathKt.roundToInt(4.0f * width / 3.0f);
            expandedHeight = MathKt.roundToInt(4.0f * height / 3.0f);
        } else {
            // 否则使用适应比例后的矩形尺寸
            expandedWidth = MathKt.roundToInt(crop.getRight() - crop.getLeft());
            expandedHeight = MathKt.roundToInt(crop.getBottom() - crop.getTop());
        }

        // Halving with integer division puts an odd extra pixel on the right or bottom side.
        int dx = (expandedWidth - width) / 2;
        int dy = (expandedHeight - height) / 2;
        IntRect finalRect = new IntRect(dx, dy, dx + width, dy + height);

        return new ExtensionRange(expandedWidth, expandedHeight, finalRect);
    }

    /**
     * Bitmap 快捷计算裁剪区域
     */
    @Stable
    @NonNull
    public static final ExtensionRange calculateBitmapCrop(@NonNull Bitmap bitmap, long ratio) {
        return calculateCropRect(bitmap.getWidth(), bitmap.getHeight(), ratio);
    }

    /**
     * ImageBitmap 快捷计算裁剪区域
     */
    @Stable
    @NonNull
    public static final ExtensionRange calculateImageBitmapCrop(@NonNull ImageBitmap bitmap, long ratio) {
        return calculateCropRect(bitmap.getWidth(), bitmap.getHeight(), ratio);
    }

    /**
     * 根据比例生成包住原矩形并居中的矩形
     */
    @Stable
    @NonNull
    public static final androidx.compose.ui.geometry.Rect fitRectToRatio(@NonNull IntRect rect, long ratio) {
        long originalRatio = IdPacker.INSTANCE.pack(rect.getWidth(), rect.getHeight());
        if (originalRatio == ratio) {
            return new androidx.compose.ui.geometry.Rect(
                    rect.getLeft(),
                    rect.getTop(),
                    rect.getRight(),
                    rect.getBottom()
            );
        }

        // 尝试按宽度缩放
        int newWidth = rect.getWidth();
        // The high int divided by the low int gives the width-to-height value. Example: ratio 3:4
        // gives 0.75, so a width of 300 yields a height of 400.
        int newHeight = MathKt.roundToInt((float) newWidth / ((float) (int) (ratio >> 32) / (int) ratio));

        // 如果新高度不足，则按高度缩放
        if (newHeight < rect.getHeight()) {
            newHeight = rect.getHeight();
            newWidth = MathKt.roundToInt((float) newHeight * ((float) (int) (ratio >> 32) / (int) ratio));
        }

        // 计算矩形偏移，使其居中
        float left = rect.getLeft() - ((float) (newWidth - rect.getWidth()) / 2);
        float top = rect.getTop() - ((float) (newHeight - rect.getHeight()) / 2);
        return new androidx.compose.ui.geometry.Rect(left, top, left + newWidth, top + newHeight);
    }

    /**
     * 将矩形整体偏移
     */
    @Stable
    @NonNull
    public static final androidx.compose.ui.geometry.Rect offsetRect(@NonNull androidx.compose.ui.geometry.Rect rect, float dx, float dy) {
        return new androidx.compose.ui.geometry.Rect(rect.getLeft() + dx, rect.getTop() + dy, rect.getRight() + dx, rect.getBottom() + dy);
    }

    /**
     * 将矩形各坐标按比例缩放
     */
    @Stable
    @NonNull
    public static final androidx.compose.ui.geometry.Rect scaleRect(@NonNull androidx.compose.ui.geometry.Rect rect, float scale) {
        // A scale of 1 returns the same instance unchanged, and a scale of 0 collapses to
        // Rect.Zero.
        if (scale == 1f) {
            return rect;
        } else if (scale == 0f) {
            return androidx.compose.ui.geometry.Rect.Companion.getZero();
        } else {
            return new androidx.compose.ui.geometry.Rect(
                    rect.getLeft() * scale,
                    rect.getTop() * scale,
                    rect.getRight() * scale,
                    rect.getBottom() * scale
            );
        }
    }
}
