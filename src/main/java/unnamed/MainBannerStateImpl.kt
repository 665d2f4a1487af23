/*
 * Drives the main screen's sign-in and invite banners and relays the other banner events to the
 * fragment, the navigator and GuideState. PrepareBanner starts a one-time initialisation that
 * decides on a background thread whether sign-in and invite are enabled. It then switches to the
 * main thread to publish two Compose visibility states and to show a sign-in dialog or an ad
 * config. Dialog dismissal and VIP resets can later hide both banners again.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.remoteBanner.RemoteBannerBean
import com.ralbenex.commont.signin.InviteFriendsDialog
import com.ralbenex.commont.signin.SignInDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.ralbenex.telsatec.mainfragment.ui.VipStateObservable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainBannerStateImpl(
    private val fragment: MainFragment,
    override val vipState: VipStateObservable,
    private val bannerHandler: FeatureNavigator,
    private val bannerController: GuideState
): MainBannerViewModel, RemoteBannerListener {

    /**
     * The initialized flag makes runSignInInit run its body at most once per instance.
     */
    private var isActive = false
    private var initialized = false //已初始化
    private val bannerType =4//引导创建类型
    /**
     * Fetched once on first access, and the result is cached even when it is null.
     */
    private val bannerInfoLazy: Lazy<IconButtonItem?> = lazy {
        AppModuleInitializer.getIconButtonItem()
    }

    // ✅ 签到Banner显示状态
    override val signInVisibleState = mutableStateOf(false)
    override val inviteVisibleState = mutableStateOf(false)
    private val bannerInfo: IconButtonItem? get() = bannerInfoLazy.value

    /**
     * Calls within the fast-click window are dropped, and nothing happens if the fragment is not
     * attached to an AppCompatActivity.
     */
    override fun showSignInDialogIfNeeded() {
        if (BaseActivity.isFastClick()) return

        val activity = fragment.activity as? AppCompatActivity ?: return

        SignInDialog(activity) {
            onSignInDismissed()
        }.show()
    }

    override fun showInviteDialog() {
        if (BaseActivity.isFastClick()) return

        val activity = fragment.activity as? AppCompatActivity ?: return

        // The invite dialog reuses the sign-in dismissal callback, so closing either dialog
        // follows the same hiding rule.
        InviteFriendsDialog(activity) {
            onSignInDismissed()
        }.show()
    }

    /**
     * When a discount is still pending, both banners stay visible after the dialog closes.
     */
    private fun onSignInDismissed() {

        // ✅ 优惠已领取，正常隐藏Banner
        if (!SignInConfig.hasDiscount) {
            // 隐藏签到+邀请Banner
            signInVisibleState.value = false
            inviteVisibleState.value = false
        }
    }

    override fun getBannerType(): Int {
        // Falls back to 0 when no IconButtonItem is available.
        return bannerInfo?.iconRes ?: 0
    }

    override fun getBannerTypeValue(): Int {
        return bannerType
    }

    override fun onBannerClick(action: String, bean: RemoteBannerBean) {
        bannerHandler.onBannerClick(action, bean)
    }

    override fun hasBannerInfo(): Boolean {
        return bannerInfo != null
    }

    override fun onBannerVisibleChanged(isVisible: Boolean) {
        // A visibility change that arrives inside the fast-click window is ignored, so the
        // fragment keeps its previous banner state.
        if (!BaseActivity.isFastClick()) {
            fragment.setBannerVisible(isVisible)
        }
    }

    @Composable
    override fun PrepareBanner() {
        // Keyed on this instance, so recomposition does not restart the effect; if it does
        // relaunch, the initialized guard stops the work from repeating.
        LaunchedEffect(this) {
            val activity = fragment.activity as? AppCompatActivity
            if (activity != null) {
                runSignInInit(activity)
            }
        }
    }

    override fun onBannerRefresh() {
        bannerController.refresh()
    }

    override fun onBannerConfirm() {
        bannerInfo?.onClick?.invoke()
    }

    override fun onFragmentStop() {
        fragment.onBannerStop()
    }

    /**
     * 初始化，若开启了签到功能，默认初始化签到
     */
    private suspend fun runSignInInit(activity: AppCompatActivity) = withContext(Dispatchers.IO) {

        if (initialized) {
            LogUtils2.log("SignInInit already initialized")
            return@withContext
        }
        // The flag is set before any work, so a second call returns early even while the first
        // call is still running.
        initialized = true

        var isSignInOpen = false
        var isInviteOpen = false

        // 严格创建了，才进入
        if (isActive && AppFeatures.isDebugBuildCached()) {
            SignInConfig.videoCheckInMaxTimes = 3
            // Once the check-in count reaches the maximum of 3, it is reset to 0 and the recorded
            // days are cleared.
            if (SignInConfig.videoCheckInTimes == 3) {//超过后再次打开
                SignInConfig.videoCheckInTimes = 0
                SignInConfig.clearVideoCheckInDays()
            }

            // 此分支忽略初始化结果，签到与邀请都视为开启
            SignInManager.initIfSignInEnabled()
            SignInManager.initIfMember()
            isSignInOpen = true
            isInviteOpen = true

        } else {
            isSignInOpen = SignInManager.initIfSignInEnabled()
            isInviteOpen = SignInManager.initIfMember()
        }

        LogUtils2.log("test_billing_",isSignInOpen, isInviteOpen,SignInConfig.signInSwitch)

        //首次打开直接弹窗
        if (isSignInOpen && SignInConfig.isFirstLaunch()) {
            withContext(Dispatchers.Main) {
                // The dialog attaches to the current top activity rather than to the activity that
                // was passed in.
                val currentActivity = ActivityStack.getTopActivity() as? AppCompatActivity
                if (currentActivity != null) {
                    if(!SignInConfig.isReady()){
                        SignInDialog(currentActivity).showWithSync(false)
                    } else {
                        SignInConfig.setDebugMode(true)
                    }
                }
            }
        }

        // For example, if sign-in is off and invite is on, the sign-in banner is hidden, the
        // invite banner is shown and the ad config is displayed.
        if (isSignInOpen || isInviteOpen) {//签到or邀请开启
            withContext(Dispatchers.Main) {
                signInVisibleState.value = isSignInOpen
                inviteVisibleState.value = isInviteOpen
                if (isSignInOpen){
                    // The auto sign-in dialog needs the AUTO_SIGN_IN intent extra, and the flag it
                    // checks is shared by all instances.
                    if (!autoSignInShown && activity.intent.getBooleanExtra("AUTO_SIGN_IN", false)) {
                        autoSignInShown = true
                        SignInDialog(activity).show()
                    }
                }else{
                    UnlockHelper.getInstance().adConfig?.show(activity)
                }
            }
        } else {//都未开启
            withContext(Dispatchers.Main) {
                UnlockHelper.getInstance().adConfig?.show(activity)
            }
        }
    }

    override fun onBannerReset() {
        super.onBannerReset()
        // VIP users get both banners hidden after the parent reset.
        if (vipState.vip) {
            signInVisibleState.value = false
            inviteVisibleState.value = false
        }
    }

    companion object {
        private var autoSignInShown = false
    }

}
