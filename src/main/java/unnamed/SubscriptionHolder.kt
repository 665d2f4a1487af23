package unnamed

/** The one seller of single purchases that the single-purchase page and VipAccountManager share. */
object SubscriptionHolder {
    val instance: SubscriptionManager by lazy { AiEffectSubscriptionManager() }
}
