package unnamed

/**
 * The order in which ArtEffectGroup's sections take its effect slots: 38 slots, 0 (the original)
 * to 37, the slot numbers ArtEffectGroup builds, in that order.
 */
object EffectSlotOrder {
    private const val SLOT_COUNT = 38

    fun slotIds(): List<Int> = List(SLOT_COUNT) { it }
}
