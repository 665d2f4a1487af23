package unnamed

/** Build switches and remote switches that pages check. */
object AppConfig {
    @JvmStatic
    fun isDebug(): Boolean = AppEnv.isDebug()

    @JvmStatic
    fun isDebugApk(): Boolean = AppEnv.isDebug()

    /** Whether a non-VIP user entering the save page first gets the unlock page (remote switch "savePopSubPage"). */
    @JvmStatic
    fun isUnlockOnEnterEnabled(): Boolean = EffectSettings.isSwitchSaveScreenSubscriptionPage

    /** Whether the save page asks for a review of the app (remote review switch). */
    @JvmStatic
    fun isReviewEnabled(): Boolean = EffectSettings.reviewAppSwitch
}
