/*
 * Holds image dimensions and raw bytes, with equality and hashing based on the array contents
 * rather than array identity. Two images with identical data therefore compare equal and can act
 * as the same map key.
 */
package unnamed

data class TextureImage(
    val width: Int,
    val height: Int,
    val bytes: ByteArray
) {
    // ✅ 覆写 equals：先比较引用，再比较类型，再逐字段比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true      // 同一引用直接相等
        if (javaClass != other?.javaClass) return false  // 类型不同一定不相等

        other as TextureImage

        if (width != other.width) return false
        if (height != other.height) return false
        if (!bytes.contentEquals(other.bytes)) return false  // ⚠️ 不要用 ==

        return true
    }

    // ✅ equals 和 hashCode 必须成对出现
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        // Uses contentHashCode so that images equal under contentEquals also share a hash.
        result = 31 * result + bytes.contentHashCode()       // ⚠️ 不要用 hashCode()
        return result
    }
}
