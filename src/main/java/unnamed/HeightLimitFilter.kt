package unnamed

/**
 * 尺寸限制过滤器
 *
 * 功能：检测图片宽高是否均超过限制
 *
 * @property source 传给支持检测的配置参数
 */
class HeightLimitFilter(
    private val source: ImageConfig?
) : HardwareChecker {
    companion object Key{
        // 宽高限制阈值，宽高均超过此值时 check 返回 true
        const val HEIGHT_LIMIT = 100
    }

    /**
     * 尺寸检测方法
     *
     * @param size 图片尺寸信息
     * @return true 当宽高均超过限制时（非固定尺寸按 Int.MAX_VALUE 计）
     */
    override fun check(size: Size2): Boolean {
        // A non-fixed dimension counts as Int.MAX_VALUE, so it always exceeds the limit.
        val width = (size.getWidthCopy() as? Dimension2.Fixed)?.pixels()
            ?: Int.MAX_VALUE

        // Height is read only when width passes; e.g. 150x80 gives false, 150x101 gives true.
        if (width > HEIGHT_LIMIT) return run {
            val height = (size.getHeightCopy() as? Dimension2.Fixed)?.pixels()
                ?: Int.MAX_VALUE
            height > HEIGHT_LIMIT
        }
        return false
    }

    /**
     * 特性支持检测
     *
     * @return 由 source 配置决定是否支持
     */
    override fun isSupported(): Boolean {
        return ImageConfigSupport.Companion.isSupported(source)
    }
}
