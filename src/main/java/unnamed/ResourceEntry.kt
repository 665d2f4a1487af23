package unnamed

class ResourceEntry(
    tagId: Int,
    position: Int,
    category: String,
    lastUsed: Long,
    title: String = category
) : AiEffectController(
    tagId = tagId,
    position = position,
    category = category,
    lastUsed = lastUsed,
    title = title
) {

    /**
     * tagId and lastUsed carry over, while isAvailable is not copied and restarts as false.
     */
    override fun copyWith(category: String, title: String, position: Int): BadgeItem {
        return ResourceEntry(
            tagId = tagId,
            position = position,
            category = category,
            lastUsed = lastUsed,
            title = title
        )
    }

    /**
     * This is backed by EffectSettings, so every ResourceEntry reads and writes one shared count.
     */
    override var free2PaidEnabled: Int
        get() = EffectSettings.aiDeleteTwoAvailableCounts
        set(value) {
            EffectSettings.aiDeleteTwoAvailableCounts = value
        }

    override var isAvailable: Boolean = false
}
