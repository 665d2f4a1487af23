package unnamed

/**
 * Maps a value to another before it is loaded (CodecRegistry runs these as a chain; a null result
 * keeps the prior value).
 */
fun interface Converter2<T : Any, R : Any> {
    fun convert(data: T, options: Options): R?
}
