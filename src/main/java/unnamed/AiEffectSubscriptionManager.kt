package unnamed

/**
 * The single-purchase seller of AI-effect uses: products of type 1001 (one-off purchases, which
 * the server also lists as group 1001), bought through the app's pay channels.
 */
class AiEffectSubscriptionManager : SubscriptionManager() {

    /** The product group of the single purchases, which VipAccountManager lists as commodities. */
    override fun getRewardCount(): Int = SINGLE_PURCHASE_TYPE

    companion object {
        const val SINGLE_PURCHASE_TYPE = 1001
    }
}
