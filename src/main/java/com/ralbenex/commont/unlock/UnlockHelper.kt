package com.ralbenex.commont.unlock

import android.app.Activity
import android.app.Dialog
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.R
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.commont.unlock.data.UnlockData
import com.ralbenex.commont.unlock.dialog.UnlockDiscountAsyncDialog
import com.ralbenex.commont.signin.InviteFriendsDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import com.belroro.ads.AdsUtils
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.ActivityStack
import unnamed.AdShareFlow
import unnamed.ProductSource
import unnamed.UnlockPolicy
import unnamed.UnlockRules
import unnamed.FaceMosaicUnlockRule
import unnamed.VideoAdUnlockRule
import unnamed.UnlockChecker
import unnamed.UnlockDiscountHandler
import unnamed.VipManager
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

/**
 * The unlock gate of the paid features. A feature type is locked for a user who is not VIP and
 * holds no free, shared or video reward use of it (see [UnlockData]); VIP comes only from
 * [VipManager], that is from the user's own purchase.
 */
class UnlockHelper private constructor() {

    /** Per-type free and reward uses, kept until the next local midnight. */
    val unlockData: UnlockData by lazy { UnlockData() }

    fun isVip2(): Boolean = VipManager.getInstance().isVip()

    /** The app's purchase pages and VIP state, handed in at start by [setShareController]. */
    lateinit var unlockConfig: AdShareFlow
        private set

    /** The app's paid offers; null while the app has handed in none. */
    val adConfig: ProductSource?
        get() = if (::unlockConfig.isInitialized) unlockConfig.getProductSource() else null

    /** Opens the VIP page; its result is whether the user is VIP on return. */
    val vipContract: VipContract by lazy { VipContract(this) }

    private val resultKeys = AtomicInteger()

    /** Unlock dialogs now on screen, closed together by [dismissAll] once a feature is unlocked. */
    private val openDialogs: MutableSet<Dialog> = Collections.newSetFromMap(WeakHashMap())

    /** Called by an unlock dialog as it shows, so [dismissAll] can close it. */
    fun addOpenDialog(dialog: Dialog) {
        openDialogs.add(dialog)
    }

    /** Launches [contract] with [input] from [activity] and waits for its result. */
    suspend fun <I, O> launchForResult(
        activity: ComponentActivity,
        input: I,
        contract: ActivityResultContract<I, O>
    ): O = suspendCancellableCoroutine { cont ->
        var launcher: ActivityResultLauncher<I>? = null
        launcher = activity.activityResultRegistry.register(
            "unlock_result_" + resultKeys.incrementAndGet(), contract
        ) { result ->
            launcher?.unregister()
            if (cont.isActive) cont.resume(result)
        }
        cont.invokeOnCancellation { launcher.unregister() }
        launcher.launch(input)
    }

    /**
     * Opens the VIP page from [activity] and waits until the user is back: true when the user is
     * VIP then, that is after the user's own purchase.
     */
    suspend fun awaitUnlockDialog(activity: ComponentActivity): Boolean = launchVipContract(activity)

    /** [awaitUnlockDialog] from the activity on top; false when there is none to open it from. */
    suspend fun awaitUnlockFromCurrentActivity(): Boolean {
        val activity = ActivityStack.getTopActivity() as? ComponentActivity ?: return false
        return awaitUnlockDialog(activity)
    }

    /**
     * Tells the user of the [limit] uses the feature allows and waits for the answer: true when the
     * user goes on. A [isRewarded] prompt is earned by a video ad, and ads never show, so it is false.
     */
    suspend fun awaitDialogResult(activity: ComponentActivity, limit: Int, isRewarded: Boolean): Boolean {
        if (isRewarded) return false
        return suspendCancellableCoroutine { cont ->
            val dialog = AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.unlock_count, limit))
                .setPositiveButton(android.R.string.ok) { _, _ -> if (cont.isActive) cont.resume(true) }
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener { if (cont.isActive) cont.resume(false) }
                .show()
            addOpenDialog(dialog)
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }

    /**
     * The rules that unlock some types their own way, asked in turn by [findContract]: those of
     * named types first, the discount dialog (which takes nearly every offer) last.
     */
    private val policies: List<UnlockPolicy> = listOf(
        UnlockRules(), FaceMosaicUnlockRule(), VideoAdUnlockRule(), UnlockChecker(), UnlockDiscountHandler()
    )

    /** The rule that takes [type] at the offer [id], or null when none does. */
    fun findContract(type: Int, id: Int): UnlockPolicy? =
        policies.firstOrNull { it.isUnlockable(this, type, id) }

    /** The text the unlock dialogs show for the app's offer [index]; empty while there is none. */
    fun getUnlockKey(index: Int): String =
        if (::unlockConfig.isInitialized) unlockConfig.getValueText(index) ?: "" else ""

    /**
     * Shares the app for one use of [type], while [UnlockData.canShareUnlock] allows it: the use
     * is granted once the app's side reports the share went out.
     */
    fun shareUnlock(activity: AppCompatActivity, type: Int) {
        if (!::unlockConfig.isInitialized || !unlockData.canShareUnlock(type)) return
        unlockConfig.share(activity, object : AdShareFlow.FlowCallback {
            override fun onSuccess() {
                unlockData.grantShareReward(type)
                unlockData.saveDataMap()
            }
        })
    }

    /**
     * Plays a rewarded ad for one use of [type], while [UnlockData.canVideoUnlock] allows it; the
     * use is granted only when the app's side reports the reward verified, so with no ad there
     * is none. [loadDialog] shows until the ad shows or fails.
     */
    fun videoUnlock(activity: AppCompatActivity, type: Int, loadDialog: LoadDialog) {
        if (!::unlockConfig.isInitialized || !unlockData.canVideoUnlock(type)) return
        loadDialog.show()
        unlockConfig.watchRewardAd(activity, object : AdShareFlow.FlowCallback {
            override fun onRewarded() {
                unlockData.grantVideoReward(type)
                unlockData.saveDataMap()
            }

            override fun onFailure() {
                loadDialog.dismiss()
            }

            override fun onFinish() {
                loadDialog.dismiss()
            }
        })
    }

    /**
     * The discount dialog for a locked feature, asking [policy] (when given) which unlock buttons
     * to offer; [dismissAll] closes it with the other unlock dialogs.
     */
    fun createDiscountDialog(activity: AppCompatActivity, policy: UnlockPolicy? = null): UnlockDiscountAsyncDialog =
        UnlockDiscountAsyncDialog(activity).also {
            it.policy = policy
            addOpenDialog(it)
        }

    /** Whether [type] is still locked once a rule's dialog for the offer [param] has closed. */
    fun isOneTermLocked(type: Int, param: Int): Boolean = isTypeLocked(type)

    /**
     * Opens the single-purchase page from [activity] for one use of [type] at the offer [step] the
     * dialog showed, and answers whether [type] is unlocked on return: the use is added only when
     * the page reports the user's own purchase done.
     */
    suspend fun requestUnlockForActivity(activity: ComponentActivity, type: Int, step: Int): Boolean {
        if (!activity.isDestroyed && launchForResult(activity, OneTermContractRequest(type, step), OneTermContract(this))) {
            addOneTerm(type)
        }
        return !isTypeLocked(type)
    }

    /** Adds one bought use of [type] and saves the counts. */
    fun addOneTerm(type: Int) {
        unlockData.grantSpecialReward(type)
        unlockData.saveDataMap()
    }

    /** What the single-purchase page is opened with: the feature [type] and the offer bought. */
    class OneTermContractRequest(val type: Int, private val purchaseType: Int) {
        fun getPurchaseTypeAlt(): Int = purchaseType

        override fun toString(): String = "OneTermContractRequest(type=$type, purchaseType=$purchaseType)"
    }

    /**
     * Shows the invite-friends offer for [type] over the discount dialog; [controller] hears when
     * it shows and when it is dismissed. [loadDialog] is the caller's loading indicator, closed
     * once the offer is on screen.
     */
    fun inviteUnlock(activity: AppCompatActivity, type: Int, loadDialog: LoadDialog, controller: UnlockDialogController) {
        val dialog = InviteFriendsDialog(activity)
        dialog.setOnShowListener {
            loadDialog.dismiss()
            controller.onShow()
        }
        dialog.setOnDismissListener { controller.onDismissed() }
        dialog.show()
    }

    /**
     * Shares the app for one use of [type] as [shareUnlock] does, telling [controller] how it went:
     * completed once the share went out (the use is granted), failed, closed at the end; cancelled
     * when no share is possible.
     */
    fun startUnlock(activity: AppCompatActivity, type: Int, controller: UnlockDialogController) {
        if (!::unlockConfig.isInitialized || !unlockData.canShareUnlock(type)) {
            controller.onCancelled()
            return
        }
        controller.onShow()
        unlockConfig.share(activity, object : AdShareFlow.FlowCallback {
            override fun onSuccess() {
                unlockData.grantShareReward(type)
                unlockData.saveDataMap()
                controller.onCompleted()
            }

            override fun onFailure() {
                controller.onFailed()
            }

            override fun onFinish() {
                controller.onClosed()
            }
        })
    }

    /**
     * Loads a rewarded ad from [activity] within [timeout] and hands back its handle: the caller's
     * onComplete() on it shows the ad, and [onReward] runs once the ad network verifies the reward.
     * Throws when no ad is to be had (so with no ad there is no reward) or on timeout.
     */
    suspend fun awaitVideoAd(activity: ComponentActivity, timeout: Duration, onReward: () -> Unit): AdsUtils.CancelableListener =
        withTimeout(timeout) {
            suspendCancellableCoroutine { cont ->
                val listener = object : AdsUtils.RewardListener {
                    override fun shouldCancel(adHandle: AdsUtils.CancelableListener): Boolean {
                        if (cont.isActive) cont.resume(adHandle) else adHandle.cancel()
                        return true
                    }

                    override fun onRewardVerify(vararg args: Any?) {
                        onReward()
                    }

                    override fun onFail(vararg args: Any?) {
                        if (cont.isActive) cont.resumeWithException(IllegalStateException(args.contentToString()))
                    }
                }
                if (!AdsUtils.showRewardAd(activity, listener) && cont.isActive) {
                    cont.resumeWithException(IllegalStateException("no rewarded ad"))
                }
            }
        }

    /**
     * Hears the course of an unlock dialog shown for [unlockData]'s uses: shown, dismissed, and
     * how its flow ended (completed, failed, cancelled, closed). Each reaction is the owner's.
     */
    open class UnlockDialogController(val unlockData: UnlockData) {
        open fun onShow() {}
        open fun onDismissed() {}
        open fun onCompleted() {}
        open fun onFailed() {}
        open fun onCancelled() {}
        open fun onClosed() {}
    }

    /** True while [type] may not be used: not VIP and no use of it left. */
    fun isTypeLocked(type: Int): Boolean {
        if (isVip2()) return false
        unlockData.refreshIfExpired()
        return unlockData.isLocked(type)
    }

    companion object {
        private val shared: UnlockHelper by lazy { UnlockHelper() }

        /** Whether AI painting results get the watermark (when the user is not VIP). */
        @JvmStatic
        var isEnabled: Boolean = true
            private set

        @JvmStatic
        fun getInstance(): UnlockHelper = shared

        @JvmStatic
        fun setShareController(controller: AdShareFlow) {
            shared.unlockConfig = controller
        }

        /**
         * True while [type] stays locked. A locked type offers the VIP page (from [activity], else
         * from the activity on top) and is checked again once the user is back.
         */
        @JvmStatic
        @JvmOverloads
        suspend fun checkUnlockSuspend(type: Int, activity: ComponentActivity? = null): Boolean {
            if (!shared.isTypeLocked(type)) return false
            val host = activity ?: ActivityStack.getTopActivity() as? ComponentActivity ?: return true
            shared.awaitUnlockDialog(host)
            return shared.isTypeLocked(type)
        }

        /**
         * True while [type] is locked. A locked type opens the VIP page (from [activity], else from
         * the activity on top) without waiting for it: the caller checks again once the user is back.
         */
        @JvmStatic
        @JvmOverloads
        fun checkUnlock(type: Int, activity: ComponentActivity? = null): Boolean {
            if (!shared.isTypeLocked(type)) return false
            val host = activity ?: ActivityStack.getTopActivity() as? ComponentActivity ?: return true
            host.lifecycleScope.launch { shared.awaitUnlockDialog(host) }
            return true
        }

        /**
         * True while [type] stays locked. A locked type goes, for the first of the offers [ids]
         * that a rule takes ([findContract]), through that rule's unlock; with none, through the
         * VIP page as in [checkUnlockSuspend]. Either way the lock is checked again afterwards.
         */
        @JvmStatic
        @JvmOverloads
        suspend fun checkUnlockWithIds(type: Int, ids: IntArray, activity: ComponentActivity? = null): Boolean {
            if (!shared.isTypeLocked(type)) return false
            val host = (activity ?: ActivityStack.getTopActivity()) as? AppCompatActivity ?: return true
            for (id in ids) {
                val policy = shared.findContract(type, id) ?: continue
                policy.tryUnlock(shared, type, id, host)
                return shared.isTypeLocked(type)
            }
            return checkUnlockSuspend(type, host)
        }

        /** Where the current unlock was started from (e.g. the dialog button), for the records. */
        @JvmStatic
        var source: String? = null
            private set

        @JvmStatic
        fun setSourceStatic(source: String) {
            this.source = source
        }

        /** Closes every unlock dialog still on screen. */
        @JvmStatic
        fun dismissAll() {
            val dialogs = shared.openDialogs.toList()
            shared.openDialogs.clear()
            dialogs.forEach { if (it.isShowing) it.dismiss() }
        }

        @JvmStatic
        fun setEnabledStatic(enabled: Boolean) {
            isEnabled = enabled
        }

        /**
         * True when [type] is locked for the current user. Nothing is shown here, whatever
         * [interruptIfNeeded] says: this check has no activity to show a dialog in.
         */
        @JvmStatic
        @JvmOverloads
        fun checkUnlockByTypeNoActivity(type: Int, interruptIfNeeded: Boolean = true): Boolean =
            shared.isTypeLocked(type)

        /** An unlock page came to the front: a new day of uses starts if the last one has ended. */
        @JvmStatic
        fun onForeground() {
            shared.unlockData.refreshIfExpired()
        }

        /** An unlock page went to the back: today's uses are saved. */
        @JvmStatic
        fun onBackground() {
            shared.unlockData.saveDataMap()
        }

        /** Starts a new day of free and reward uses once the current one has ended. */
        @JvmStatic
        fun refresh() {
            shared.unlockData.refreshIfExpired()
        }

        /** The free uses of [type] left today. */
        @JvmStatic
        fun remainingFreeCount(type: Int): Int {
            val data = shared.unlockData
            data.refreshIfExpired()
            return data.getSpecialRewardTimes2(type)
        }

        /**
         * Records one use of [type]: a user who is not VIP spends a pending reward or a free use
         * of it, and the counts are saved.
         */
        @JvmStatic
        fun recordUnlock(type: Int) {
            if (shared.isVip2()) return
            val data = shared.unlockData
            data.consumeSpecialReward(type)
            data.saveDataMap()
        }

        /**
         * Asks the app store for its in-app review card. This build has no store review service (a
         * stand-in): nothing is shown and [callback] gets a failure.
         */
        @JvmStatic
        fun requestReview(activity: Activity, callback: (Result<Any>) -> Unit) {
            callback(Result.failure(UnsupportedOperationException("no app-store review service")))
        }
    }
}
