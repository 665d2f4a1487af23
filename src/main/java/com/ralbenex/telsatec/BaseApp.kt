/*
 * Sets up the app process at startup: onCreate initializes shared utilities and gives each
 * non-main process its own WebView data directory, then stops unless it is running in the main
 * process. In the main process it stores the singleton, installs the crash handler, wires the
 * unlock, account, VIP and provider components, and schedules update checks. It then starts
 * background work that registers the Router handlers and prepares the work directory. It also
 * registers a session timer for activity callbacks. The class also provides WorkManager settings
 * and a fixed build configuration to the libraries that ask for them.
 */
package com.ralbenex.telsatec

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.Configuration
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.initializer.AppConfigInitializer
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.utils.CacheManager
import com.ralbenex.telsatec.impl.PhotoConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import unnamed.AccountCache
import unnamed.AdForegroundLauncher
import unnamed.AdsStartupInitializer
import unnamed.AIPaintingAction
import unnamed.AppBuildConfig
import unnamed.AppModuleInitializer
import unnamed.BitmapCache
import unnamed.BodyActionHandler
import unnamed.ConfigHolder
import unnamed.CrashHandler
import unnamed.CurrentPlatform
import unnamed.DynamicFeatureCompat
import unnamed.EffectSettings
import unnamed.EraserRouteHandler
import unnamed.ExportCommandHandler
import unnamed.ExtraInitializer
import unnamed.FileUtils
import unnamed.FixActionHandler
import unnamed.LanguageBean
import unnamed.LifecycleCallbacks2
import unnamed.LogUtils
import unnamed.MainRouter
import unnamed.OneKeyCutoutHandler
import unnamed.ProcessUtils
import unnamed.ProviderBridge
import unnamed.Router
import unnamed.SafeBundleWriter
import unnamed.ShareAdsController
import unnamed.UpdateManager
import unnamed.UserMenuHandler
import unnamed.VideoActionHandler
import unnamed.VipManager

class BaseApp : Application(), LifecycleCallbacks2, Configuration.Provider, AppConfigInitializer.ConfigProvider {

    /**
     * Created on first access with an interval of Long.MAX_VALUE. resetSessionTimeout replaces
     * that interval with the real timeout.
     */
    val sessionTimer: AdForegroundLauncher by lazy { createSessionTimer() }

    /**
     * Finds the running-process entry whose pid matches this process and returns its name. Returns
     * null when the ActivityManager is unavailable or no entry matches.
     */
    fun findProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null
        val pid = Process.myPid()
        am.runningAppProcesses.firstOrNull { it.pid == pid }?.let { return it.processName }
        return null
    }

    override fun initAnalytics(application: Application) {
        AppModuleInitializer.initAnalytics(application)
        AdsStartupInitializer.initialize(application)
    }

    fun initSdksAsync() {
        // Runs on the Default dispatcher in the process lifecycle scope, so onCreate returns
        // without waiting for the language load or handler registration.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            LanguageBean.loadLanguageFromResources(this@BaseApp)
            Router.setDebug(false)
            Router.setApplication(this@BaseApp)
            Router.addHandler(BodyActionHandler())
            Router.addHandler(FixActionHandler())
            Router.addHandler(AIPaintingAction())
            Router.addHandler(ExportCommandHandler())
            Router.addHandler(EraserRouteHandler())
            Router.addHandler(UserMenuHandler())
            Router.addHandler(MainRouter())
            Router.addHandler(VideoActionHandler())
            Router.addHandler(OneKeyCutoutHandler())
            // Runs on the IO dispatcher. One try covers all three steps, so an exception skips
            // everything after it. For example, if ExtraInitializer.start throws, workDir is never
            // set and the temp cache is not cleared.
            withContext(Dispatchers.IO) {
                // Failures of the background initialization are ignored
                try {
                    ExtraInitializer.start(this@BaseApp)
                    FileUtils.workDir = FileUtils.resolveWorkDir()
                    BitmapCache.create("tem").clear()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        if (base != null) {
            // The install check runs only when a base context was supplied. Its result is used
            // only in the debug log below.
            val ok = DynamicFeatureCompat.isInstalled(this)
            // Log with the current stack settings and restore the previous ones afterwards
            val outerOffset = LogUtils.settings().stackOffset()
            val outerCount = LogUtils.settings().stackCount()
            if (LogUtils.settings().isEnabled()) {
                val (savedOffset, savedCount) = synchronized(LogUtils.settings()) {
                    LogUtils.settings().stackOffset() to LogUtils.settings().stackCount()
                }
                LogUtils.settings().setStackOffset(outerOffset)
                LogUtils.settings().setStackCount(outerCount)
                try {
                    LogUtils.d("test_", "DynamicFeatureCompat.install isSuccess: $ok")
                } finally {
                    // Restores the saved settings only if they still equal the values set before
                    // logging. A change made by another thread in the meantime is therefore kept.
                    synchronized(LogUtils.settings()) {
                        if (LogUtils.settings().stackOffset() == outerOffset &&
                            LogUtils.settings().stackCount() == outerCount
                        ) {
                            LogUtils.settings().setStackOffset(savedOffset)
                            LogUtils.settings().setStackCount(savedCount)
                        }
                    }
                }
            }
        }
    }

    fun configureWebViewSuffix() {
        // WebView.setDataDirectorySuffix exists from API 28. Processes cannot share one WebView
        // data directory, so each non-main process gets a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (!ProcessUtils.isMainProcess()) {
                    var processName = ProcessUtils.webViewSuffix()
                    // With no suffix available, a random UUID is used instead, so such a process
                    // gets a new data directory on each start.
                    if (processName.isNullOrEmpty()) processName = UUID.randomUUID().toString()
                    WebView.setDataDirectorySuffix(processName)
                }
            } catch (e: Exception) {
                SafeBundleWriter.INSTANCE.logException(e)
            }
        }
    }

    override fun preInit(application: Application) {
        AppModuleInitializer.preInit(application)
        AdsStartupInitializer.attachApplication(application)
    }

    val application: Application
        get() = this

    /**
     * Unregistering first keeps the timer registered only once, however often this is called. The
     * new interval applies to all callbacks after re-registration.
     */
    fun resetSessionTimeout(delayMillis: Long) {
        unregisterActivityLifecycleCallbacks(sessionTimer)
        sessionTimer.intervalMillis = delayMillis
        registerActivityLifecycleCallbacks(sessionTimer)
    }

    // WorkManager initialization and scheduling errors are swallowed
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setInitializationExceptionHandler { }
            .setSchedulingExceptionHandler { }
            .build()

    /**
     * Long.MAX_VALUE acts as the interval until resetSessionTimeout sets a real one.
     */
    private fun createSessionTimer(): AdForegroundLauncher =
        AdForegroundLauncher(Long.MAX_VALUE)

    /**
     * Fixed values handed to AppBuildConfig through the ConfigProvider interface.
     */
    override fun getBuildConfig(): AppBuildConfig =
        AppBuildConfig(false, "com.example.removal", "release", "chinaQq", 80, "2.30.0", "china", "qq")

    /**
     * Reloads the language resources so a locale change in the new configuration takes effect.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageBean.loadLanguageFromResources(this)
    }

    override fun onCreate() {
        super.onCreate()
        Log.i("BaseApp", "onCreate  start-up")

        AppUtils.init(this)
        configureWebViewSuffix()
        // Secondary processes stop here, so instance is never set in them. Reading it there throws
        // UninitializedPropertyAccessException.
        if (!ProcessUtils.isMainProcess()) return
        instance = this
        Log.i("BaseApp", "CrashHandler.init")
        CrashHandler.init()

        Log.i("BaseApp", "DelegateImpl")

        val shareAdsController = ShareAdsController()
        UnlockHelper.setShareController(shareAdsController)
        AppModuleInitializer.initAccountSdk(this)
        VipManager.initialize(CurrentPlatform.INSTANCE.currentConfig)
        ProviderBridge.setProvider(PhotoConfigManager(null))

        UpdateManager.scheduleUpdateCheck()
        initSdksAsync()

        // onStop always runs, and onStart follows only when the cached account is valid. An
        // invalid cache leaves only the onStop call.
        onStop()
        AccountCache().let {
            if (it.isValid) {
                onStart()
            }
        }
        CacheManager.registerCleanup()

        ConfigHolder.Builder()
            .setLogging(false)
            .setLevel(2)
            .build()
        // Converts minutes to milliseconds. For example, an osAdScreenTime of 5 gives 5 × 60 ×
        // 1000 = 300000 ms.
        resetSessionTimeout(EffectSettings.osAdScreenTime * 60L * 1000L)
    }

    companion object {
        /**
         * Assigned only in main-process onCreate, and the setter is private.
         */
        lateinit var instance: BaseApp
            private set
    }
}
