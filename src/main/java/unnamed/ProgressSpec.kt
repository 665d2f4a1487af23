package unnamed

import com.airbnb.lottie.LottieComposition

/**
 * 进度边界规范
 * 用于统一定义某段进度区间的起止边界，支持帧索引、进度值、Marker 等多种方式
 */
sealed class ProgressSpec {
    /**
     * 帧索引
     * 使用整数帧号指定边界
     * @param min 最小帧索引
     * @param max 最大帧索引
     * @param maxInclusive true：max 帧属于当前范围（含边界）
     *                     false：max 帧属于下一范围（不含边界）
     */
    data class Frame(
        val min: Int? = null,
        val max: Int? = null,
        val maxInclusive: Boolean = true
    ) : ProgressSpec() {
        /**
         * With maxInclusive false, max shifts back one frame: max = 30 ends the range at frame 29,
         * so 29 / 60 ≈ 0.483 for a 60-frame duration.
         */
        private val effectiveMax = when {
            max == null -> null
            maxInclusive -> max
            else -> max - 1
        }

        override fun getMinFraction(envExchange: LottieComposition): Float {
            if (min == null) return 0f
            // A null min means the range starts at 0. Otherwise the frame is divided by the total
            // frame count and clamped to [0, 1].
            return (min / envExchange.getDurationFrames()).coerceIn(0f, 1f)
        }

        override fun getMaxFraction(envExchange: LottieComposition): Float {
            if (effectiveMax == null) return 1f
            return (effectiveMax / envExchange.getDurationFrames()).coerceIn(0f, 1f)
        }
    }

    /**
     * Marker 时间段
     * 使用命名标记定义边界，min 对应 Marker 起点，max 对应起点加时长
     * @param marker Marker 的唯一标识
     */
    data class Marker(
        val marker: String
    ) : ProgressSpec() {
        override fun getMinFraction(envExchange: LottieComposition): Float {
            val marker = envExchange.getMarker(this.marker)
            // An unknown marker makes the range start at 0.
            return ((marker?.startFrame ?: 0f) / envExchange.getDurationFrames()).coerceIn(0f, 1f)
        }

        override fun getMaxFraction(envExchange: LottieComposition): Float {
            // An unknown marker makes the range end at 1.
            val marker = envExchange.getMarker(this.marker) ?: return 1f
            return ((marker.startFrame + marker.durationFrames) / envExchange.getDurationFrames()).coerceIn(0f, 1f)
        }
    }

    /**
     * 归一化进度值
     * 直接使用 [0, 1] 范围内的 Float 值指定边界
     * @param min 最小进度值，范围 [0, 1]
     * @param max 最大进度值，范围 [0, 1]
     */
    data class Progress(
        val min: Float = 0f,
        val max: Float = 1f
    ) : ProgressSpec() {
        /**
         * Unlike the other kinds, these values are returned as given and are not clamped to [0,
         * 1].
         */
        override fun getMinFraction(envExchange: LottieComposition): Float {
            return min
        }

        override fun getMaxFraction(envExchange: LottieComposition): Float {
            return max
        }
    }

    /**
     * 通过两个命名 Marker 指定边界
     * 从 envExchange 中查找对应 Marker 的时间点，计算进度值
     * key 为空时退化（min 退化为 0，max 退化为 1），Marker 不存在时按 0 计算
     * @param min 最小边界对应的 Marker key
     * @param max 最大边界对应的 Marker key
     * @param maxInclusive true：max 帧属于当前范围（含边界）
     *                     false：max 帧属于下一范围（不含边界）
     *                     等同于边界时间点向前偏移一帧
     */
    data class Markers(
        val min: String? = null,
        val max: String? = null,
        val maxInclusive: Boolean = true
    ) : ProgressSpec() {
        override fun getMinFraction(envExchange: LottieComposition): Float {
            if (min == null) return 0f
            val marker = envExchange.getMarker(min)
            return ((marker?.startFrame ?: 0f) / envExchange.getDurationFrames()).coerceIn(0f, 1f)
        }

        override fun getMaxFraction(envExchange: LottieComposition): Float {
            if (max == null) return 1f
            // Shifts the marker's start back one frame, so that frame belongs to the next range.
            val offset = if (maxInclusive) 0 else -1
            val marker = envExchange.getMarker(max)
            // A missing max marker counts as frame 0, which gives 0. This differs from Marker,
            // which falls back to 1.
            return ((if (marker != null) marker.startFrame + offset else 0f) / envExchange.getDurationFrames()).coerceIn(0f, 1f)
        }
    }

    /**
     * 返回当前段的最大进度值
     * @param envExchange 用于查询 Marker 与总帧数
     * @return 最大进度值，范围 [0, 1]
     */
    abstract fun getMaxFraction(envExchange: LottieComposition): Float

    /**
     * 返回当前段的最小进度值
     * @param envExchange 用于查询 Marker 与总帧数
     * @return 最小进度值，范围 [0, 1]
     */
    abstract fun getMinFraction(envExchange: LottieComposition): Float
}
