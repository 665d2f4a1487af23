package unnamed

/** One long for a (layer, key) pair: the layer in the upper 32 bits, the key in the lower. */
object PackedKey {
    @JvmStatic
    fun pack(layer: Int, key: Int): Long = (layer.toLong() shl 32) or (key.toLong() and 0xffffffffL)
}
