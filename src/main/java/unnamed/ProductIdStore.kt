package unnamed

/**
 * The product ids of the single-purchase offers for AI-effect uses, in offer order: the offer
 * step the unlock dialog shows (0, 1, 2) is the index here, and the same index picks the use count
 * in EffectSettings' purchase list.
 */
object ProductIdStore {
    private val productIds = listOf(
        VipProductIds.AI_EFFECT_ONE,
        VipProductIds.AI_EFFECT_TWO,
        VipProductIds.AI_EFFECT_THREE
    )

    fun ids(): List<String> = productIds
}
