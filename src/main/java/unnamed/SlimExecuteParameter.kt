package unnamed

import androidx.annotation.FloatRange

/**
 * 瘦身参数
 *
 * 用于描述瘦身效果
 */
data class SlimExecuteParameter(
    /**
     * 瘦身力度
     */
    @FloatRange(from = -1.0, to = 1.0)
    val strength: Float,
    /**
     * 边界点数组 (有效时长度为 8)
     */
    val border: FloatArray,
    /**
     * 锚点数组 (有效时长度为 12)
     */
    val anchor: FloatArray
) {

    /**
     * 判断是否有效
     *
     * @return 是否有效
     */
    fun isValid(): Boolean {
        // Valid only with non-zero strength and exactly 8 border values and 12 anchor values.
        return strength != 0f && border.size == 8 && anchor.size == 12
    }

    /**
     * 重写 equals 方法，逐字段比较
     *
     * @param other 其他对象
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as SlimExecuteParameter

        // 比较 strength
        if (this.strength != that.strength) return false

        // 如果 strength = 0 直接判定相等
        if (this.strength == 0f) {
            // Any two zero-strength instances are equal whatever their arrays hold; hashCode
            // returns 0 for them so equal objects share a hash.
            return true
        }

        // 否则比较数组
        if (border.size != that.border.size || anchor.size != that.anchor.size) return false
        // contentEquals compares elements, whereas == on FloatArray compares references.
        if (!border.contentEquals(that.border)) return false
        if (!anchor.contentEquals(that.anchor)) return false

        return true
    }


    /**
     * 重写 hashCode 方法
     *
     * @return 对象的 hashCode
     */
    override fun hashCode(): Int {
        // 如果 strength = 0 取 0
        if (strength == 0f) return 0
        var result = strength.hashCode()
        result = 31 * result + border.contentHashCode()
        result = 31 * result + anchor.contentHashCode()
        return result
    }

    // 惰性字段，缓存 cacheKey
    private var cacheKey: String? = null

    // 获取缓存的 cacheKey
    fun getCacheKey(): String {
        return cacheKey ?: run {
            // strength 为 0 时直接返回 s0，不写入缓存
            if (strength == 0f) {
                // Every zero-strength instance gets the same key, and nothing is cached.
                return "s0"
            }

            // strength 乘 100 取整 & 前缀 s
            val strengthKey = "s" + (strength * 100).toInt()

            // border 和 anchor 的内容哈希组合后转为 16 进制
            val borderAnchorHash = ((17 * 31 + border.contentHashCode()) * 31 + anchor.contentHashCode())
                .toString(16)

            // 拼接最终 cacheKey
            val newCacheKey = "$strengthKey-$borderAnchorHash"
            // The key is fixed at first call, so later edits to the array contents do not change
            // it. Example: strength 0.255 gives "s25", since toInt truncates; a negative hash
            // gives a "-" in the hex part.
            cacheKey = newCacheKey
            newCacheKey
        }
    }



    override fun toString(): String {
        return "SlimExecuteParameter(" +
                "strength=" + strength + ", " +
                "border=" + border.contentToString() + ", " +
                "anchor=" + anchor.contentToString() +
                ")"
    }

}
