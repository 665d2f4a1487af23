package unnamed

/**
 * 数字人偏移量
 */
data class AvatarOffset(
    var offsetX: Float,
    var offsetY: Float,
    var offsetZ: Float
) {
    /**
     * 转换为浮点数组
     */
    fun toFloatArray(): FloatArray {
        // The order is always x, y, z.
        return floatArrayOf(offsetX, offsetY, offsetZ)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because of the exact class check, a subclass instance never equals an AvatarOffset.
        if (javaClass != other?.javaClass) return false
        other as AvatarOffset
        // Components are compared within a tolerance through ArrayUtil.floatEquals rather than ==.
        return ArrayUtil.floatEquals(other.offsetX, offsetX) &&
            ArrayUtil.floatEquals(other.offsetY, offsetY) &&
            ArrayUtil.floatEquals(other.offsetZ, offsetZ)
    }

    override fun hashCode(): Int {
        // Equality is tolerance based, so offsets that compare equal must share one hash code.
        return 0
    }

    override fun toString(): String {
        return "FUAvatarOffset(offsetX=$offsetX, offsetY=$offsetY, offsetZ=$offsetZ)"
    }
}
