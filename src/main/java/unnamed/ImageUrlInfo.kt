package unnamed

/**
 * The style word of a search material (IdEncoder's layout): bit 31 the lock flag, bit 30 the level
 * tag, the lower 30 bits the id.
 */
@JvmInline
value class ImageUrlInfo(val value: Int) {
    val id: Int get() = IdEncoding.getId(value)

    /** A level is carried (tag bit). */
    fun isSet(): Boolean = IdEncoding.getTagBit(value)

    /** Usable as is: the lock flag is clear. */
    fun isEnabled(): Boolean = !IdEncoding.getSignBit(value)

    fun isInvalid(): Boolean = id == 0

    fun hasValidId(): Boolean = !isInvalid()

    /** Styles with a level are only loadable with a valid id. */
    fun requiresIdCheck(): Boolean = isSet()

    /** The same id and tag with the lock flag set to [isLock]. */
    fun updateIdDefault(isLock: Boolean): Int =
        IdEncoder.updateIdDefault(value, 0, isLock, false, 1 or 4, null)

    override fun toString(): String = "ImageUrlInfo(id=$id, lock=${!isEnabled()}, level=${isSet()})"
}
