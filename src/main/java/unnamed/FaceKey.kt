/*
 * Packs an x and a y coordinate into one Long. A key is valid when neither half equals
 * Int.MIN_VALUE.
 */
package unnamed

/**
 * 人脸 key，x 坐标打包在高 32 位，y 坐标打包在低 32 位
 */
@JvmInline
value class FaceKey(val packedValue: Long) {

    companion object {
        const val INVALID_X: Int = Int.MIN_VALUE
        const val INVALID_Y: Int = Int.MIN_VALUE


        // 定义一个无效的key
        val INVALID_KEY: FaceKey = FaceKey((INVALID_X.toLong() shl 32) or (INVALID_Y.toLong() and 0xFFFFFFFFL))
    }

    // 辅助方法：从Long字段中解包x和y值
    fun unpackX(): Int = (packedValue shr 32).toInt()
    /**
     * The mask keeps the low 32 bits, and toInt restores the sign, so a y of -1 (0xFFFFFFFF)
     * unpacks back to -1.
     */
    fun unpackY(): Int = (packedValue and 0xFFFFFFFFL).toInt()


    fun isInvalidX(): Boolean = unpackX() == INVALID_X
    fun isInvalidY(): Boolean = unpackY() == INVALID_Y
    /**
     * 判断key是否有效
     * @return Boolean true 有效，false 无效
     */
    fun isValid(): Boolean {
        return !(isInvalidX() || isInvalidY())
    }

}
