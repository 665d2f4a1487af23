package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's side of the unlock flows, handed to UnlockHelper at start: the page that sells VIP,
 * the user's VIP state, the app's paid offers (null when it has none), sharing the app and
 * rewarded ads.
 */
interface AdShareFlow {
    fun getVipActivityClass(): Class<*>

    /** The page that sells one use of a feature; it answers "result" true once bought. */
    fun getPurchaseActivityClass(): Class<*>

    fun isVip(): Boolean

    fun getProductSource(): ProductSource?

    /** Shares the app; [callback] hears onSuccess once the share went out. */
    fun share(activity: AppCompatActivity, callback: FlowCallback)

    /** Plays a rewarded ad; [callback] hears onRewarded once the reward is verified. */
    fun watchRewardAd(activity: AppCompatActivity, callback: FlowCallback)

    /** The text the unlock dialogs show for the app's offer [num]; empty when it has none. */
    fun getValueText(num: Int): String?

    /** What a share or rewarded-ad flow reports; a listener overrides the steps it needs. */
    interface FlowCallback {
        fun onStart() {}
        fun onLoaded() {}
        fun onRewarded() {}
        fun onSuccess() {}
        fun onFailure() {}
        fun onFinish() {}
    }
}
