package unnamed

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.belroro.ads.AdsUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The app's side of the unlock flows, handed to UnlockHelper at start: the page that sells VIP,
 * the user's VIP state, the app's paid offers (null when it has none), sharing the app and
 * rewarded ads.
 */
interface AdShareFlow {
    fun getVipActivityClass(): Class<*>

    fun getMainActivityClass(): Class<*>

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

    /** The app's offer [num] as a number; 0.0 when it has none. */
    fun getValue(num: Int): Double

    fun hasPositiveValue(num: Int): Boolean

    /** True when a rewarded ad can be requested now. */
    fun isAdAvailable(): Boolean

    /** Unlock flows are offered only to a user who is not VIP. */
    fun isEnabled(): Boolean = !isVip()

    /**
     * Shows the privacy dialog when the user has not agreed yet and runs [action] once they agree;
     * true when the dialog was shown.
     */
    fun checkPrivacy(activity: AppCompatActivity, action: () -> Unit): Boolean

    /** Hands a page result on to the share flow; true when it was consumed. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?): Boolean

    /**
     * Loads a rewarded ad and returns its handle once loaded (complete shows it, cancel drops it),
     * or null when none loads; [onAdClosed] runs when the shown ad closes.
     */
    suspend fun requestAd(activity: AppCompatActivity, onAdClosed: () -> Unit): AdsUtils.CancelableListener? =
        suspendCancellableCoroutine { cont ->
            AdsUtils.showRewardAd(activity, object : AdsUtils.RewardListener {
                override fun shouldCancel(adHandle: AdsUtils.CancelableListener): Boolean {
                    if (cont.isActive) cont.resume(adHandle)
                    return true
                }

                override fun onFail(vararg args: Any?) {
                    if (cont.isActive) cont.resume(null)
                }

                override fun onClose() = onAdClosed()
            })
        }

    /** Opens the VIP page and answers whether the user is VIP once it closes. */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("requestResult")
    suspend fun requestResult(activity: ComponentActivity): Result<Boolean> = runCatching {
        launchForResult(activity, Intent(activity, getVipActivityClass()).putExtra("FROM_UNLOCK", true))
        isVip()
    }

    /**
     * Opens the page that sells one use of feature [code]; true when it answers OK with
     * "result" true.
     */
    suspend fun awaitRequest(activity: ComponentActivity, code: Int): Boolean {
        val intent = Intent(activity, getPurchaseActivityClass()).putExtra("FROM_UNLOCK_TYPE", code)
        val result = launchForResult(activity, intent)
        return result.resultCode == Activity.RESULT_OK &&
            result.data?.getBooleanExtra("result", false) == true
    }

    /** What a share or rewarded-ad flow reports; a listener overrides the steps it needs. */
    interface FlowCallback {
        fun onStart() {}
        fun onLoaded() {}
        fun onRewarded() {}
        fun onSuccess() {}
        fun onFailure() {}
        fun onFinish() {}
    }

    companion object {
        /** Starts [intent] through the activity's result registry and waits for its answer. */
        private suspend fun launchForResult(activity: ComponentActivity, intent: Intent) =
            suspendCancellableCoroutine { cont ->
                val key = "AdShareFlow#" + System.nanoTime()
                lateinit var launcher: ActivityResultLauncher<Intent>
                launcher = activity.activityResultRegistry.register(
                    key, ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    launcher.unregister()
                    if (cont.isActive) cont.resume(result)
                }
                cont.invokeOnCancellation { launcher.unregister() }
                launcher.launch(intent)
            }
    }
}
