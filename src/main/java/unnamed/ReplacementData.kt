/*
 * Holds the drawing state for one face-material region: two eight-float point arrays (detected and
 * vertex-offset-adjusted), the canvas size, a target Path, stroke width, default scale, four
 * source and four destination offsets, a mirror flag, alpha and hardness. The class overrides
 * equals and hashCode so that both compare the point arrays by their contents and not by array
 * reference. Most fields are var, and even the val arrays can have their contents changed, so an
 * instance's hash can change after it is stored as a key in a hash-based collection.
 */
package unnamed

import android.graphics.Path
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * 人脸素材区域绘制状态
 *
 * 该类存储了人脸绘制时的绘制信息。
 */
data class ReplacementData(
    /**
     * 绘制模式，区分不同元素，默认为 0
     */
    var mode: Int = 0,
    /**
     * 存储检测到点绘制，用于变换和计算
     */
    val srcBoundsPoints: FloatArray = FloatArray(8),
    /**
     * 经过顶点偏移调整之后的绘制点
     */
    val dstBoundsPoints: FloatArray = FloatArray(8),
    /**
     * 当前画布的大小
     */
    var size: IntSize = IntSize.Zero,
    /**
     * 绘制的目标 Path
     */
    val path: Path = Path(),
    /**
     * 作为填充的宽度值
     */
    var strokeWidth: Float = 0f,
    /**
     * 作为默认的缩放值
     */
    var defaultScale: Float = 1f,
    /**
     * 左
     */
    var srcLeftOffset: Offset = Offset.Unspecified,
    /**
     * 上
     */
    var srcTopOffset: Offset = Offset.Unspecified,
    /**
     * 右
     */
    var srcRightOffset: Offset = Offset.Unspecified,
    /**
     * 下
     */
    var srcBottomOffset: Offset = Offset.Unspecified,
    /**
     * 左
     */
    var dstLeftOffset: Offset = Offset.Unspecified,
    /**
     * 上
     */
    var dstTopOffset: Offset = Offset.Unspecified,
    /**
     * 右
     */
    var dstRightOffset: Offset = Offset.Unspecified,
    /**
     * 下
     */
    var dstBottomOffset: Offset = Offset.Unspecified,
    /**
     * 是否是镜像的
     */
    var isMirrorImage: Boolean = false,
    /**
     * 作为绘制的透明度
     */
    var alpha: Int = 255,
    /**
     * 颜色遮罩的强度
     */
    var hardness: Float = 100f
) {
    // 数组按内容比较，且要求类型完全一致
    override fun equals(other: Any?): Boolean {
        // Same reference returns true at once, without comparing any fields.
        if (this === other) return true
        // A null other gives a null class here, so null returns false without needing its own
        // check.
        if (javaClass != other?.javaClass) return false

        // The class check above ensures this cast succeeds.
        other as ReplacementData

        if (mode != other.mode) return false
        // contentEquals compares element by element, so two instances whose separately allocated
        // arrays hold the same eight values count as equal.
        if (!srcBoundsPoints.contentEquals(other.srcBoundsPoints)) return false
        if (!dstBoundsPoints.contentEquals(other.dstBoundsPoints)) return false
        if (size != other.size) return false
        if (path != other.path) return false
        if (strokeWidth != other.strokeWidth) return false
        if (defaultScale != other.defaultScale) return false
        if (srcLeftOffset != other.srcLeftOffset) return false
        if (srcTopOffset != other.srcTopOffset) return false
        if (srcRightOffset != other.srcRightOffset) return false
        if (srcBottomOffset != other.srcBottomOffset) return false
        if (dstLeftOffset != other.dstLeftOffset) return false
        if (dstTopOffset != other.dstTopOffset) return false
        if (dstRightOffset != other.dstRightOffset) return false
        if (dstBottomOffset != other.dstBottomOffset) return false
        if (isMirrorImage != other.isMirrorImage) return false
        if (alpha != other.alpha) return false
        if (hardness != other.hardness) return false
        return true
    }

    /**
     * This must stay consistent with equals, so the arrays go through contentHashCode. Each field
     * folds in as 31 * result + hash: for example, mode = 2 starts at 2, and the next step gives
     * 62 plus the source array's content hash.
     */
    override fun hashCode(): Int {
        var result = mode
        result = 31 * result + srcBoundsPoints.contentHashCode()
        result = 31 * result + dstBoundsPoints.contentHashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + strokeWidth.hashCode()
        result = 31 * result + defaultScale.hashCode()
        result = 31 * result + srcLeftOffset.hashCode()
        result = 31 * result + srcTopOffset.hashCode()
        result = 31 * result + srcRightOffset.hashCode()
        result = 31 * result + srcBottomOffset.hashCode()
        result = 31 * result + dstLeftOffset.hashCode()
        result = 31 * result + dstTopOffset.hashCode()
        result = 31 * result + dstRightOffset.hashCode()
        result = 31 * result + dstBottomOffset.hashCode()
        result = 31 * result + isMirrorImage.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + hardness.hashCode()
        return result
    }
}
