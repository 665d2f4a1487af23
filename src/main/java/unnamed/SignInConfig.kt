/*
 * Keeps sign-in, check-in, pricing and free-trial settings in the MMKV store with ID "SignIn",
 * which is opened by the first read of mmkv. Most settings are properties delegated to
 * PreferenceDelegates.GenericDelegate over that store. applyConfig copies values from a
 * Preferences source into those properties and into the ad free-trial flag. That flag is mirrored
 * in an in-memory cache, and it decides whether the ad product's trial days and prices come from
 * their own keys or from freeTrialDays and price. The debug and ready flags are held only in
 * memory and are never stored.
 */
package unnamed

import androidx.annotation.IntRange
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty

object SignInConfig : MmkvHolder {
    interface Preferences {
        fun readLong(key: String): Long

        fun readBoolean(key: String): Boolean
    }

    private const val KEY_IS_FIRST = "IS_FIRST"
    private const val KEY_ORIGINAL_PRICES = "ORIGINAL_PRICES"

    private const val KEY_CHECK_IN_DAYS = "CHECK-IN_DAYS"
    private const val KEY_LAST_CHECK_IN_TIME = "LAST_CHECK-IN_TIME"
    private const val KEY_INVITE_FRIENDS_FINISHED = "INVITE_FRIENDS_FINISHED"
    private const val KEY_DISCOUNT = "DISCOUNT"
    private const val KEY_VIDEO_CHECK_IN_TIMES = "VIDEO_CHECK_IN_TIMES"
    private const val KEY_VIDEO_CHECK_IN_DAYS = "VIDEO_CHECK_IN_DAYS"
    private const val KEY_SIGN_IN_SWITCH = "SIGN_IN_SWITCH"
    private const val KEY_FISSION_SWITCH = "FISSION_SWITCH"
    private const val KEY_SINGLE_PAYMENT_DISCOUNT = "SINGLE_PAYMENT_DISCOUNT"
    private const val KEY_SHOW_ORIGINAL_PRICE_TIP = "SHOW_ORIGINAL_PRICE_TIP"
    private const val KEY_VIDEO_CHECK_IN_MAX_TIMES = "VIDEO_CHECK_IN_MAX_TIMES"

    private const val KEY_FREE_TRIAL_DAY = "FREE_TRIAL_DAY"
    private const val KEY_AD_PRODUCT_FREE_TRIAL_DAY = "AD_PRODUCT_FREE_TRIAL_DAY"
    private const val KEY_AD_PRODUCT_ORIGINAL_PRICES = "AD_PRODUCT_ORIGINAL_PRICES"
    private const val KEY_AD_PRODUCT_ID_7_FREE_TRIAL_DAY = "AD_PRODUCT_ID_7_FREE_TRIAL_DAY"

    private val mmkvLazy = lazy(::getSignInMmkv)
    private var debugMode = false
    private var ready = true

    /**
     * A null value means the flag has not been loaded yet. The isAdFreeTrialEnabled getter fills
     * it on first read, and setAdFreeTrialEnabled overwrites it.
     */
    private var adFreeTrialCache: Boolean? = null

    var freeTrialDays by mmkvProperty(KEY_FREE_TRIAL_DAY, 0)
    var price: String? by nullableStringProperty(KEY_ORIGINAL_PRICES, null)
    var isShowOriginalPriceTip by mmkvProperty(KEY_SHOW_ORIGINAL_PRICE_TIP, true)
    var checkInDays by mmkvProperty(KEY_CHECK_IN_DAYS, 0)
    var lastCheckInTime by mmkvProperty(KEY_LAST_CHECK_IN_TIME, 0L)
    var inviteFriendsFinished by mmkvProperty(KEY_INVITE_FRIENDS_FINISHED, false)
    var signInSwitch by mmkvProperty(KEY_SIGN_IN_SWITCH, true)
    var fissionSwitch by mmkvProperty(KEY_FISSION_SWITCH, false)
    var singlePaymentDiscountSwitch by mmkvProperty(KEY_SINGLE_PAYMENT_DISCOUNT, true)
    var hasDiscount by mmkvProperty(KEY_DISCOUNT, true)
    var videoCheckInMaxTimes by mmkvProperty(KEY_VIDEO_CHECK_IN_MAX_TIMES, 0)
    var videoCheckInTimes by mmkvProperty(KEY_VIDEO_CHECK_IN_TIMES, 0)

    private fun getSignInMmkv(): MMKV = MMKV.mmkvWithID("SignIn")

    override val mmkv: MMKV get() = mmkvLazy.value

    /**
     * The value is written to both the store and the cache, so later isAdFreeTrialEnabled reads
     * return the new value instead of a stale cached one.
     */
    fun setAdFreeTrialEnabled(enabled: Boolean) {
        mmkv.putBoolean(KEY_AD_PRODUCT_ID_7_FREE_TRIAL_DAY, enabled)
        adFreeTrialCache = enabled
    }

    // Video check-in days are stored as a bit mask, one bit per day.
    fun hasVideoCheckInDay(@IntRange(from = 1, to = 7) day: Int): Boolean {
        // Bit 0 is never used; days 1 to 7 map to bits 1 to 7. For day 3 the test mask is 1 shl 3
        // = 8, so a stored mask of 0b1000 returns true.
        return (mmkv.getInt(KEY_VIDEO_CHECK_IN_DAYS, 0) and (1 shl day)) != 0
    }

    fun addVideoCheckInDay(@IntRange(from = 1, to = 7) day: Int) {
        // Read, OR, then write back. Adding a day that is already set leaves the mask unchanged.
        mmkv.putInt(KEY_VIDEO_CHECK_IN_DAYS, mmkv.getInt(KEY_VIDEO_CHECK_IN_DAYS, 0) or (1 shl day))
    }

    fun isDebugMode(): Boolean = debugMode

    fun isReady(): Boolean = ready

    /**
     * This returns true only on the first call for this store, because the call itself clears the
     * flag. Every later call returns false.
     */
    fun isFirstLaunch(): Boolean {
        val isFirst = mmkv.getBoolean(KEY_IS_FIRST, true)
        if (isFirst) mmkv.putBoolean(KEY_IS_FIRST, false)
        return isFirst
    }

    /**
     * The source keys share the names used locally. The flag is set through setAdFreeTrialEnabled
     * so the in-memory cache stays in step with the store.
     */
    fun applyConfig(prefs: Preferences) {
        signInSwitch = prefs.readBoolean(KEY_SIGN_IN_SWITCH)
        fissionSwitch = prefs.readBoolean(KEY_FISSION_SWITCH)
        singlePaymentDiscountSwitch = prefs.readBoolean(KEY_SINGLE_PAYMENT_DISCOUNT)
        isShowOriginalPriceTip = prefs.readBoolean(KEY_SHOW_ORIGINAL_PRICE_TIP)
        // toInt keeps only the low 32 bits of the long value.
        videoCheckInMaxTimes = prefs.readLong(KEY_VIDEO_CHECK_IN_MAX_TIMES).toInt()
        setAdFreeTrialEnabled(prefs.readBoolean(KEY_AD_PRODUCT_ID_7_FREE_TRIAL_DAY))
    }

    fun setAdProductFreeTrialDay(days: Int) {
        mmkv.putInt(KEY_AD_PRODUCT_FREE_TRIAL_DAY, days)
    }

    /**
     * When the ad flag is off, the ad product shows the regular price stored under
     * ORIGINAL_PRICES.
     */
    fun getAdProductOriginalPrices(): String? {
        return if (isAdFreeTrialEnabled) {
            mmkv.getString(KEY_AD_PRODUCT_ORIGINAL_PRICES, null)
        } else {
            price
        }
    }

    fun setAdProductOriginalPrices(prices: String?) {
        mmkv.putString(KEY_AD_PRODUCT_ORIGINAL_PRICES, prices)
    }

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun setReady(value: Boolean) {
        ready = value
    }

    /**
     * Zeroing the mask clears all seven days at once.
     */
    fun clearVideoCheckInDays() {
        mmkv.putInt(KEY_VIDEO_CHECK_IN_DAYS, 0)
    }

    /**
     * reified lets T's class object reach the delegate. defaultValue is null when it is not given.
     */
    inline fun <reified T : Any> mmkvProperty(
        key: String,
        defaultValue: T? = null
    ): ReadWriteProperty<Any, T> {
        return PreferenceDelegates.GenericDelegate(
            mmkv,
            key,
            defaultValue,
            T::class.java
        )
    }

    /**
     * The flag defaults to true when it was never stored, so this reads the ad key, which itself
     * defaults to 0.
     */
    fun getAdProductFreeTrialDays(): Int {
        return if (isAdFreeTrialEnabled) {
            mmkv.getInt(KEY_AD_PRODUCT_FREE_TRIAL_DAY, 0)
        } else {
            freeTrialDays
        }
    }

    // The stored flag is read once and cached in memory afterwards.
    val isAdFreeTrialEnabled: Boolean
        get() = adFreeTrialCache ?: mmkv
            .getBoolean(KEY_AD_PRODUCT_ID_7_FREE_TRIAL_DAY, true)
            .also { adFreeTrialCache = it }
}
