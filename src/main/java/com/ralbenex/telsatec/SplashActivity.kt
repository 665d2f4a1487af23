/*
 * Runs the launch screen: it decides whether to show a privacy dialog, a Compose welcome page or a
 * splash ad, then starts MainActivity. onCreate takes one of two paths. A first start reads the
 * install referrer and asks for privacy consent, then goes to loadSplashPage. Later starts go to
 * onAdShowStart, which may initialise and show an ad. The ad callbacks, the privacy callbacks and
 * the welcome button all end in navigate, which builds the MainActivity intent. The flags
 * adsLaunch, isSplashPageShown and needsSubscription are set early and read later by navigate and
 * the welcome path.
 */
package com.ralbenex.telsatec

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.work.Configuration
import androidx.work.WorkManager
import com.belroro.ads.AdsUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.telsatec.databinding.ActivitySplashBinding
import com.ralbenex.telsatec.dialog.PrivacyDialog
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.ralbenex.telsatec.splash.SplashWelcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.rx3.awaitFirst
import me.yokeyword.fragmentation.SupportActivity
import unnamed.ActivityStack
import unnamed.AppFlags
import unnamed.AppLinkHandler
import unnamed.AccountCache
import unnamed.AppVersion
import unnamed.EffectSettings
import unnamed.InstallReferrerReader
import unnamed.Logger
import unnamed.SplashLaunchConfig
import unnamed.SplashMode
import unnamed.WelcomeManager
import unnamed.VipManager
import unnamed.WelcomePage
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * The activity is its own privacy and ad listener, so consent given from navigate's dialog and
 * every ad outcome come back through onAgree, onFail, onClose and onTimeout.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : SupportActivity(), PrivacyDialog.PrivacyDecisionListener, AdsUtils.OsAdListener {

    private lateinit var binding: ActivitySplashBinding
    /**
     * True when started with the ADS_KEY extra, in which case navigate only finishes; a first
     * start forces it to false.
     */
    private var adsLaunch = false
    /**
     * Saved and restored so that a recreated activity goes straight back to the welcome page
     * instead of the ad flow.
     */
    private var isSplashPageShown = false
    /**
     * True only on a first start; handed to markFirstLaunch on the MainActivity intent.
     */
    private var needsSubscription = false

    /**
     * 判断是否展示广告
     */
    private fun shouldShowAds(): Boolean {

        // The checks return in this order: VIP, then missing privacy consent, then lite mode; any
        // one of them suppresses the ad.
        if (VipManager.getInstance().isVip()) return false

        if (!AccountCache().isAgreePrivacyPolicy) return false

        if (AppFlags.isLiteMode()) {
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here as well as in onRestoreInstanceState because onAdShowStart checks the flag
        // during onCreate, before onRestoreInstanceState runs.
        isSplashPageShown = savedInstanceState?.getBoolean(SPLASH_PAGE_SHOW_KEY, false) ?: false

        enableEdgeToEdge()

        adsLaunch = intent?.getBooleanExtra(ADS_KEY, false) ?: false
        // Ad-only relaunches do not count as launches.
        if (!adsLaunch) {
            EffectSettings.numberOfLaunches = EffectSettings.numberOfLaunches + 1
        }

        // launchInstallReferrer clears isFirstStareUp, so this branch runs once; adsLaunch is
        // dropped so navigate will reach MainActivity.
        if (EffectSettings.isFirstStareUp) {
            needsSubscription = true
            adsLaunch = false
            launchInstallReferrer()
        } else {
            needsSubscription = false
            onAdShowStart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isSplashPageShown = savedInstanceState.getBoolean(SPLASH_PAGE_SHOW_KEY, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SPLASH_PAGE_SHOW_KEY, isSplashPageShown)
    }

    /**
     * A failed load, a closed ad and a timeout all lead to navigate with the privacy check
     * enabled.
     */
    override fun onFail(vararg p0: Any?) {
        navigate()
        Logger.error("test_", "onAdFailedToLoad", p0)
    }

    override fun onClose() {
        navigate()
        Logger.error("test_", "onAdDismissed")
    }

    override fun onTimeout() {
        navigate()
        Logger.error("test_", "onTimeout")
    }

    /**
     * 等待配置，判断是否展示开屏页面
     */
    private suspend fun awaitInit(): Boolean {
        // Waits at most 1000 ms for the first remote splash mode; a timeout yields null.
        val remoteData = withTimeoutOrNull(1000L) {
            EffectSettings.observeFirstSplashMode().awaitFirst()
        }
        // Reports whether remote data arrived in time.
        WelcomePage.INSTANCE.onSwitchResult(remoteData != null)
        // Without remote data, the decision falls back to a SplashMode built from the local launch
        // time.
        return (remoteData ?: SplashMode(SplashLaunchConfig.INSTANCE.launchTime)).shouldShowWelcomePage
    }

    /**
     * 加载配置后展示开屏页面，否则进入首页
     */
    private fun loadSplashPage() {
        // Main.immediate starts the coroutine without a dispatch when already on the main thread.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            try {
                if (withLoading { awaitInit() }) {
                    setSplashContent()
                    return@launch
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a destroyed activity does not navigate. Any other
                // error falls through to navigate(false), as does a false result.
                if (e is CancellationException) {
                    throw e
                }
            }
            // isSkip is false because consent was just given in the first-start dialog.
            navigate(false)
        }
    }

    /**
     * 执行任务，超过 200 毫秒仍未完成时显示加载弹窗
     */
    private suspend fun withLoading(block: suspend () -> Boolean): Boolean = coroutineScope {
        // If block finishes in 150 ms, the job is cancelled during delay and no dialog is created.
        // If it takes 800 ms, the dialog shows from about 200 ms until cancellation, and the
        // finally block dismisses it.
        val loadingJob = async {
            delay(200)
            val dialog = LoadDialog(this@SplashActivity)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            try {
                dialog.show()
                awaitCancellation()
            } catch (e: Exception) {
                Logger.error("loadingJob error", e)
            } finally {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
        // The finally ensures the loading job is cancelled even when block throws; otherwise
        // coroutineScope would wait forever on awaitCancellation.
        try {
            block()
        } finally {
            loadingJob.cancel()
        }
    }

    /**
     * 广告展示
     */
    private fun onAdShowStart() {
        // After recreation with the welcome page already shown, the welcome page is rebuilt and
        // the ad is skipped.
        if (isSplashPageShown) {
            setSplashContent()
            return
        }

        // The binding supplies rootContainer, whose id is the container the splash ad is drawn
        // into.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash)
        lifecycleScope.launch(Dispatchers.Main) {
            // Normal launches wait 200 ms before deciding; ad-only launches go straight on.
            if (!adsLaunch) {
                delay(200)
            }

            // 1. 判断是否需要展示广告
            if (!shouldShowAds()) {
                navigate()
                return@launch
            }

            val adsUtil = AdsUtils.getCurrentAds()
            // A single 2-second budget is shared by SDK initialisation and the ad's own timeout.
            var timeEnd = 2.seconds

            // 2. 需要初始化时先初始化广告
            if (adsUtil != null && adsUtil.requiresSdkInit()) {
                val adTimeStart = System.currentTimeMillis().milliseconds
                val env = try {
                    adsUtil.awaitInitWithTimeout(timeEnd.inWholeMilliseconds)
                } catch (e: Exception) {
                    Logger.error("adsUtil init fail ==================>", e)
                    -1
                }

                // Subtracts the time spent initialising. For example, if init takes 1.5 s, 0.5 s
                // remains for showSplash; if it takes 2 s or more, the remaining time is not
                // positive and no timeout argument is passed.
                timeEnd -= System.currentTimeMillis().milliseconds - adTimeStart

                // 3. 初始化失败直接进入首页
                if (env != 1) {
                    navigate()
                    return@launch
                }
            }

            // 4. 展示广告，展示失败直接进入首页
            if (!AdsUtils.showSplash(
                    this@SplashActivity, binding.rootContainer.id, this@SplashActivity,
                    *if (!AppFlags.isLiteMode() && timeEnd > 0.seconds)
                        arrayOf(timeEnd)
                    else
                        emptyArray()
                )
            ) {
                // A false result means no ad will appear; when it is true, one of the ad callbacks
                // calls navigate later.
                navigate()
            }
        }
    }

    private fun initWorkManager() {
        // WorkManager is initialised at most once, with empty exception handlers; an exception
        // during setup is caught and dropped.
        if (!WorkManager.isInitialized()) {
            try {
                val config = Configuration.Builder()
                    .setInitializationExceptionHandler { }
                    .setSchedulingExceptionHandler { }
                    .build()
                WorkManager.initialize(applicationContext, config)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * intentBuilder fills the intent's extras and can veto the start by returning false. The
     * default always starts MainActivity.
     */
    private fun startMainActivity(intentBuilder: (Intent) -> Boolean = { true }) {

        if (!AppFlags.isLiteMode()) {
            initWorkManager()
        }

        val intent = Intent(this, MainActivity::class.java)
        if (!intentBuilder(intent)) {
            withLogConfig {
                Logger.debug("startMainActivity intentBuilder returned false, not starting MainActivity")
            }
            return
        }
        startActivity(intent)
        // Finishing removes the splash screen from the back stack.
        finish()
    }

    private fun launchInstallReferrer() {
        // Cleared first, so the next launch takes the non-first path even if this one is
        // abandoned.
        EffectSettings.isFirstStareUp = false
        // The referrer is read in parallel with the dialog; on success, its function name is
        // stored as pending work for AppLinkHandler.
        lifecycleScope.launch {
            InstallReferrerReader().read(this@SplashActivity)
                .onSuccess { appLinkActionOpenFunction ->
                    withLogConfig { Logger.error("getInstallReferrer", appLinkActionOpenFunction) }
                    AppLinkHandler.INSTANCE.setPendingFunction(appLinkActionOpenFunction.functionName)
                }
                .onFailure { e ->
                    Logger.error("getInstallReferrer", e)
                }
        }

        if (!AccountCache().isAgreePrivacyPolicy) {
            // Uses an anonymous listener rather than this, so agreeing leads to the welcome
            // decision in loadSplashPage instead of navigate.
            PrivacyDialog(this, object : PrivacyDialog.PrivacyDecisionListener {
                override fun onDisagree(dialog: Dialog?) {
                    finish()
                }

                override fun onAgree(dialog: Dialog?) {
                    AccountCache().isAgreePrivacyPolicy = true
                    BaseApp.instance.onAgreementAccepted()
                    loadSplashPage()
                }
            }).show()
        } else {
            // Consent already given: the welcome page is skipped and the privacy recheck is
            // bypassed.
            navigate(false)
        }
    }

    /**
     * Returns true when the stack holds only this activity, or exactly this activity plus a
     * MainActivity whose top fragment is MainFragment. For example, [Splash, Main showing another
     * fragment] gives false.
     */
    private fun hasOnlyMainFragment(activityList: List<Activity>): Boolean {
        withLogConfig { Logger.debug("isOnlyMainFragment activityList=", activityList) }
        if (activityList.size == 1 && activityList[0] === this) {
            withLogConfig { Logger.debug("isOnlyMainFragment only SplashActivity in activityList") }
            return true
        }
        if (activityList.size != 2) {
            withLogConfig { Logger.debug("isOnlyMainFragment activityList size is not 2") }
            return false
        }
        var splashActivity: SplashActivity? = null
        var mainActivity: MainActivity? = null
        for (activity in activityList) {
            if (activity is SplashActivity) {
                splashActivity = activity
            } else if (activity is MainActivity) {
                mainActivity = activity
            }
        }
        if (splashActivity == null || mainActivity == null) {
            withLogConfig { Logger.debug("isOnlyMainFragment splashActivity or mainActivity is null") }
            return false
        }
        if (splashActivity !== this) {
            withLogConfig { Logger.debug("isOnlyMainFragment splashActivity is not self") }
            return false
        }
        val topFragment = mainActivity.topFragment
        if (topFragment !is MainFragment) {
            withLogConfig {
                Logger.debug("isOnlyMainFragment topFragment is not MainFragment, topFragment=", topFragment)
            }
            return false
        }
        withLogConfig {
            Logger.debug("isOnlyMainFragment topFragment is MainFragment, only MainFragment and SplashActivity in activityList")
        }
        return true
    }

    /**
     * 设置开屏页面
     */
    private fun setSplashContent() {
        // Records the current version before the welcome page is shown.
        WelcomeManager.updateVersion(AppVersion.current())

        isSplashPageShown = true
        val isNewUser = SplashLaunchConfig.INSTANCE.isNewUserMode
        // The Compose content replaces any data-binding layout set earlier.
        setContent {
            SplashWelcome(isNewUser) {
                // Repeated quick taps on the start button are ignored.
                if (BaseActivity.isFastClick()) {
                    return@SplashWelcome
                }
                WelcomePage.INSTANCE.onStartClick()
                navigate(false)
            }
        }
    }

    /**
     * Reached from the dialog that navigate opens; the second navigate call now passes the consent
     * check.
     */
    override fun onAgree(dialog: Dialog?) {

        AccountCache().isAgreePrivacyPolicy = true

        BaseApp.instance.onAgreementAccepted()
        navigate()
    }

    override fun onDisagree(dialog: Dialog?) {
        // Declining either starts MainActivity with no extras, bypassing navigate, or closes the
        // app.
        if (AppFlags.allowWithoutPrivacy()) {
            startMainActivity()
        } else {
            finish()
        }
    }

    private fun navigate(isSkip: Boolean = true) {
        // An ad-only launch just closes, revealing whatever was underneath.
        if (adsLaunch) {
            finish()
            return
        }
        // With isSkip false, the caller has already handled consent, so no dialog is shown.
        if (isSkip && !AccountCache().isAgreePrivacyPolicy) {
            PrivacyDialog(this, this)
                .show()
            return
        }

        val appLinkAction = AppLinkHandler.INSTANCE.parseAppLinkIntent(intent)
        withLogConfig { Logger.debug("toMain appLinkAction:", appLinkAction, intent) }

        // A shortcut type is read only when the intent carries no app link.
        val shortcutType = if (appLinkAction == null) {
            ShortcutDispatcherActivity.getShortcutType(intent)
        } else {
            null
        }
        WelcomeManager.updateVersion(AppVersion.current())
        startMainActivity { mainIntent ->
            AppLinkHandler.INSTANCE.putAppLinkAction(mainIntent, appLinkAction)
            if (appLinkAction != null) {
                // With an app link present and other screens open, this activity finishes without
                // starting MainActivity. An exception inside the check is swallowed and the start
                // goes ahead.
                runCatching {

                    // 判断当前是否只有主页面，再执行
                    if (!hasOnlyMainFragment(ActivityStack.instance.activities)) {
                        finish()
                        return@startMainActivity false
                    }

                    withLogConfig { Logger.debug("toMain ", appLinkAction) }
                }
            }
            if (shortcutType != null) {
                mainIntent.putExtra("shortcut_type", shortcutType)
            }
            // Marks the intent with first-launch data, using the needsSubscription value decided
            // in onCreate.
            SplashLaunchConfig.INSTANCE.markFirstLaunch(mainIntent, needsSubscription)
            withLogConfig { Logger.debug("shortcutType:$shortcutType") }
            true
        }
    }

    override fun onBackPressedSupport() {
        // An exit is reported only while the welcome page is visible.
        if (isSplashPageShown) {
            WelcomePage.INSTANCE.onExitClick()
        }
        super.onBackPressedSupport()
    }

    /**
     * 日志开启时输出日志，输出期间固定日志配置，结束后恢复原配置
     */
    private inline fun withLogConfig(log: () -> Unit) {
        // Takes a snapshot of the config on entry; the snapshot is applied during logging.
        val stackOffset = Logger.config.stackOffset
        val methodCount = Logger.config.methodCount
        // When logging is disabled, the block does not run and the config is untouched.
        if (!Logger.config.isEnabled) {
            return
        }
        val (previousOffset, previousCount) = synchronized(Logger.config) {
            Logger.config.stackOffset to Logger.config.methodCount
        }
        Logger.config.stackOffset = stackOffset
        Logger.config.methodCount = methodCount
        try {
            log()
        } finally {
            synchronized(Logger.config) {
                // Restores the earlier values only if no other change happened during logging, so
                // a concurrent update is not overwritten.
                if (Logger.config.stackOffset == stackOffset && Logger.config.methodCount == methodCount) {
                    Logger.config.stackOffset = previousOffset
                    Logger.config.methodCount = previousCount
                }
            }
        }
    }

    companion object {

        /**
         * Intent extra that marks an ad-only launch.
         */
        const val ADS_KEY = "ads"

        /**
         * Bundle key for isSplashPageShown.
         */
        const val SPLASH_PAGE_SHOW_KEY = "is_splash_page_show"
    }
}
