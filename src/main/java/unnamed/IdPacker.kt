package unnamed

/**
 * Packs a section id and a local id into one Long, section in the upper 32 bits and local id in
 * the lower 32 (the layout FilterKey reads back).
 */
object IdPacker {
    fun pack(sectionId: Int, localId: Int): Long =
        (sectionId.toLong() shl 32) or (localId.toLong() and 0xFFFFFFFFL)

    /** A value already packed by [pack]. */
    fun fromLong(packed: Long): Long = packed
}
