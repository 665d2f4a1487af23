/*
 * Holds a target extension size and the rect where the original bitmap sits inside it. It offers
 * checks for whether that size exceeds the rect in either or both dimensions. A scaling step caps
 * both dimensions at a maximum bitmap size and keeps the rect inside the result.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.roundToIntRect
import androidx.compose.ui.unit.toRect
import kotlin.math.roundToInt

/**
 * 描述可扩展的像素范围。
 *
 * @property width 目标扩展宽度（像素）
 * @property height 目标扩展高度（像素）
 * @property rect 表示在扩展后的位图中，原始位图应当映射到的矩形区域
 */
@Immutable
data class ExtensionRange(
    val width: Int,
    val height: Int,
    val rect: IntRect
) {
    /**
     * 扩展后宽度是否超出原始位图宽度
     */
    fun exceedsWidth(): Boolean = width > rect.width

    /**
     * 扩展后高度是否超出原始位图高度
     */
    fun exceedsHeight(): Boolean = height > rect.height

    /**
     * 是否在任意维度上超出原始边界
     */
    fun exceedsBounds(): Boolean = exceedsWidth() || exceedsHeight()

    /**
     * 是否在两个维度上都超出原始边界
     */
    fun exceedsBothDimensions(): Boolean = exceedsWidth() && exceedsHeight()

    /**
     * 根据缩放因子生成新的 ExtensionRange。
     *
     * @param factor orig->current 的缩放系数，例如 0.5 表示缩小一半。
     * @param maxSize Bitmap 允许的最大宽或高。
     */
    fun scaleWithLimit(factor: Float, maxSize: Int): ExtensionRange {
        // A factor of exactly 1 returns this same instance unchanged.
        if (factor == 1f) return this
        // Zero or negative factors collapse to an empty range.
        if (factor <= 0f) return ExtensionRange(0, 0, IntRect.Zero)

        // 对扩展尺寸进行裁剪并应用最大值限制
        val scaledWidth = (width * factor).roundToInt().coerceAtMost(maxSize)
        // Example: width 3000 at factor 0.5 gives 1500, which a maxSize of 1024 caps to 1024.
        val scaledHeight = (height * factor).roundToInt().coerceAtMost(maxSize)

        // 对于扩展矩形，使用自定义缩放逻辑
        val scaledRect = CropRectCalculator.scaleRect(
            rect.toRect(),
            factor
        ).roundToIntRect().intersect(
            IntRect(0, 0, scaledWidth, scaledHeight)
        )

        // The rect is intersected with the capped size, so when capping applied, the rect ends at
        // or before the new edges.
        return ExtensionRange(
            width = scaledWidth,
            height = scaledHeight,
            rect = scaledRect
        )
    }

}
