/*
 * Unlocks a locked feature type by showing a dialog that offers several unlock routes, then runs
 * the route the user picks. tryUnlock reads usage counters and the ad config, and builds a
 * VideoAdContentState whose startAction passes the chosen rule id to launchUnlockJob. It then
 * suspends on the dialog and checks the lock again afterwards. launchUnlockJob starts one
 * coroutine in the dialog's scope for each route and calls func when that route succeeds; unknown
 * ids call func at once.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.belroro.ads.AdsUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import com.ralbenex.commont.unlock.rule.videoad.VideoAdUnlockDialog
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class VideoAdUnlockRule() : UnlockPolicy {

    /**
     * Returns false for every id and data, so this policy never reports stored credits.
     */
    override fun hasCredits(
        unlockSystemId: Int, unlockData: UnlockData
    ): Boolean {
        return false
    }

    override suspend fun tryUnlock(
        unlockHelper: UnlockHelper,
        unlockSystemId: Int,
        step: Int,
        activity: AppCompatActivity
    ): Boolean {
        val currentAds = AdsUtils.getCurrentAds()

        val platformId = currentAds?.getPlatformId()
        LogUtils2.log("广告预加载状态：$platformId")
        // A type that is already unlocked returns true at once, and no dialog is shown.
        if (!unlockHelper.isTypeLocked(unlockSystemId)) {
            return true
        } else {
            // Reuses the activity's own load dialog when the activity is a BaseActivity; otherwise
            // it creates a new LoadDialog for the activity.
            val loadDialog =
                (activity as? BaseActivity<*>)?.getLoadDialog() ?: LoadDialog(
                    activity
                )
            // The key from getUnlockKey(step) is passed to the dialog as its price.
            val key = unlockHelper.getUnlockKey(step)

            val unlockData = unlockHelper.unlockData
            val videoAdUnlockTimes = unlockData.getVideoAdUnlockTimes(unlockSystemId)
            val videoLimit = unlockData.getVideoLimit(unlockSystemId)
            val shareUnlockTimes = unlockData.getShareUnlockTimes(unlockSystemId)
            val unlockLimit = unlockData.getUnlockLimit(unlockSystemId)
            // Comes from the UnlockHelper singleton, not from the unlockHelper argument. A null
            // config disables the dialog state, and rule 5 then starts no job.
            val adConfig = UnlockHelper.getInstance().adConfig

            // Pairs are remaining to limit; with videoLimit 3 and 1 video unlock used, videoCountRange
            // is 2 to 3.
            val uiState = VideoAdContentState(
                videoCountRange = videoLimit - videoAdUnlockTimes to videoLimit,
                shareCountRange = unlockLimit - shareUnlockTimes to unlockLimit,
                price = key,
                enabled = adConfig != null,
                startAction = { contentState, coroutineScope, ruleId, func ->
                    LogUtils2.log(ruleId)
                    launchUnlockJob(
                        unlockHelper,
                        contentState,
                        unlockSystemId,
                        step,
                        activity,
                        loadDialog,
                        adConfig,
                        coroutineScope,
                        ruleId,
                        func
                    )
                }

            )

            // Suspends until the dialog returns, so the lock check below runs only after the user
            // has finished choosing.
            VideoAdUnlockDialog(activity).showForResult(uiState)
            // Checked after the dialog closes, so the result reflects whatever rule the user
            // committed, negated from checkUnlockByTypeNoActivity.
            return !UnlockHelper.checkUnlockByTypeNoActivity(unlockSystemId, false)
        }
    }

    /**
     * Only rule ids 6 and 7 qualify, and the user must be VIP2 and still have video unlocks left
     * for that id. ruleParam is ignored, and every other id gives false.
     */
    override fun isUnlockable(unlockHelper: UnlockHelper, ruleId: Int, ruleParam: Int): Boolean {
        return when (ruleId) {
            6, 7 -> {
                unlockHelper.isVip2() && unlockHelper.unlockData.canVideoUnlock(ruleId)
            }

            else -> false
        }
    }

    /**
     * Creates an UnlockDeferred over unlockData and passes it to block, so the caller can hand it
     * to the code that completes it. It then suspends in await until an Int result code arrives.
     */
    suspend inline fun awaitUnlockResult(
        unlockData: UnlockData, block: (UnlockDeferred) -> Unit
    ): Int = UnlockDeferred(unlockData).also(block).await()

    fun launchUnlockJob(
        unlockHelper: UnlockHelper,
        contentState: VideoAdContentState,
        unlockSystemId: Int,
        step: Int,
        activity: AppCompatActivity,
        loadDialog: LoadDialog,
        adConfig: ProductSource?,
        coroutineScope: CoroutineScope,
        ruleId: Int,
        func: () -> Unit
    ): Job? {
        // The returned Job lets the caller cancel the route. It is null for unknown ids and for
        // rule 5 when adConfig is null.
        return when (ruleId) {
            0 -> {
                coroutineScope.launch {
                    // Rule 0 calls func only when requestUnlockForActivity reports true.
                    val unlockByExchange =
                        unlockHelper.requestUnlockForActivity(activity, unlockSystemId, step)
                    if (unlockByExchange) {
                        func()
                    }
                }
            }

            5 -> {
                adConfig?.let {
                    coroutineScope.launch {
                        // Rule 5 checks VIP status only after purchase returns, and calls func
                        // only if the user has become VIP.
                        adConfig.purchase(activity)
                        if (VipManager.getInstance().isVip()) {
                            func()
                        }

                    }
                }
            }

            4 -> {
                coroutineScope.launch {

                    // Rule 4 does not unlock anything itself; it only checks whether the type is
                    // now unlocked.
                    val unlockByFeature = !unlockHelper.isTypeLocked(unlockSystemId)
                    if (unlockByFeature) {
                        func()

                    }
                }
            }

            3 -> {
                coroutineScope.launch {
                    val unlockData = unlockHelper.unlockData

                    val result = awaitUnlockResult(unlockData) { done ->
                        unlockHelper.startUnlock(activity, unlockSystemId, done)
                    }
                    // Only result code 2 counts as success. Any other code leaves the dialog open
                    // without calling func.
                    if (result == 2) {
                        func()
                    }
                }
            }

            2 -> {
                coroutineScope.launch {
                    LogUtils2.log("==============>")

                    // Rule 2 waits up to 30 seconds for the video ad while the loading dialog
                    // shows, and returns the outcome as a Result. The reward is granted, and func
                    // called, inside the ad callback.
                    val result = loadDialog.runWithLoadingResult {
                        // The dialog content is hidden while the ad loads and plays, and shown
                        // again once runWithLoadingResult returns.
                        contentState.setVisible(false)
                        unlockHelper.awaitVideoAd(activity, 30.seconds) {
                            unlockHelper.unlockData.grantVideoReward(unlockSystemId)
                            func()
                        }
                    }
                    LogUtils2.log("==============>", result)
                    // Stop here if this job was cancelled while the ad was loading
                    ensureActive()
                    contentState.setVisible(true)
                    // On success, onComplete is called on a non-null value, and a null value is
                    // skipped.
                    result.onSuccess {
                        it?.onComplete()
                    }.onFailure {

                        // TimeoutCancellationException is a subtype of CancellationException, so
                        // it must be matched first. Timeouts show the network toast, other
                        // cancellations stay silent, and any other error shows the load-failure
                        // toast.
                        when (it) {
                            is TimeoutCancellationException -> {
                                ToastUtils.show(R.string.network_timeout)
                            }

                            is CancellationException -> {

                            }

                            else -> {
                                ToastUtils.show(R.string.video_ad_load_fail)
                            }
                        }
                    }


                }


            }


            else -> {
                // Unknown rule ids count as done at once, and no job is returned.
                func()
                null
            }
        }

    }


}
