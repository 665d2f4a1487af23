/*
 * Keeps the process-wide ad state in one object: a log switch, the channel read from the manifest,
 * the chosen platform (currentAds), a platform registry, a banner provider and the last pulled
 * remote config. Each show call reads currentAds once and forwards to that BaseAds. With none set,
 * showBanner and showRewardAd report NO_AD to their listener, while showSplash and
 * requestInteractionAd only return false or null. Call setCurrentAds and initChannel before the
 * show and getChannel calls, or those calls see the empty defaults.
 */
package com.belroro.ads

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.AdSlotConfig
import unnamed.AdSource
import unnamed.RemoteConfig

/**
 * Ads facade. Stand-in for the ad networks: no network SDK is linked, so no ad platform is ever
 * registered, no network ad is shown, and every show call tells its listener "no ad" and returns
 * false so the app goes on.
 */
object AdsUtils {

    private const val TAG = "AdsUtils"
    /**
     * The argument showBanner and showRewardAd hand to onFail when no platform is set.
     */
    private const val NO_AD = "no ad"

    /**
     * Off by default, so logAds writes nothing until setLogEnabled(true).
     */
    private var logEnabled = false
    /**
     * Empty until initChannel runs, and it stays empty when the meta-data key is absent or the
     * package lookup fails.
     */
    private var channel = ""
    private var currentAds: BaseAds? = null
    /**
     * LinkedHashMap keeps platforms in insertion order; getAdsRegistry hands out this same object
     * typed as a read-only Map, so callers see later changes.
     */
    private val adsRegistry = LinkedHashMap<String, BaseAds>()
    private var sdkInitialized = false
    private var bannerListener: AdBannerView.AdBannerProvider? = null
    private var remoteConfig: RemoteConfig? = null

    /**
     * Every callback has an empty body, so an implementer overrides only the events it cares
     * about, as in OsAdListener, InteractionListener and RewardListener too.
     */
    interface BannerListener {
        fun onLoad() {}
        fun onClick() {}
        fun onClose() {}
        fun onShow() {}
        fun onFail(vararg args: Any) {}
    }

    interface OsAdListener {
        fun onShow() {}
        fun onFail(vararg objs: Any?) {}
        fun onClose() {}
        fun onClick2() {}
        fun onTimeout() {}
    }

    interface InteractionListener {
        fun onFail(vararg args: Any?) {}
        fun onClose() {}
        fun onClick() {}
    }

    /** Handle of a loaded ad: complete shows it, cancel drops it. */
    interface CancelableListener {
        fun onComplete()
        fun cancel()
    }

    interface RewardListener {
        fun onLoad() {}
        fun onShow() {}
        fun onClose() {}
        fun onDismiss() {}
        fun onSkip() {}
        fun onFail(vararg args: Any?) {}
        fun onRewardVerify(vararg args: Any?) {}
        fun onRewardEarned(vararg args: Any?) {}

        /** Returns true when the listener keeps the handle to show the ad later itself. */
        fun shouldCancel(adHandle: CancelableListener): Boolean = false
    }

    /**
     * Marker types with no members; IAds uses them only to type the listeners of its screen,
     * native and notification ads.
     */
    interface ScreenAdListener

    interface NativeAdListener

    interface NotificationListener

    interface AdProvider {
        fun showInterstitial(activity: ComponentActivity, listener: InteractionListener?, vararg args: Any?): Boolean
        fun showInterstitialByKey(activity: ComponentActivity, key: String, listener: InteractionListener?, vararg args: Any?): Boolean
    }

    /**
     * One ad platform's full contract: the is...Supported flags tell which formats it serves, and
     * AdsUtils passes the Boolean results of showRewardAd and showOsAd straight back to its own
     * callers.
     */
    interface IAds : AdProvider {
        fun isBannerSupported(): Boolean
        fun isInterstitialSupported(): Boolean
        fun isRewardSupported(): Boolean
        fun isInfoFlowSupported(): Boolean
        fun isNativeSupported(): Boolean
        fun getPlatformId(): Int
        fun getPlatformKey(): String
        fun isPreloadEnabled(): Boolean
        fun requiresSdkInit(): Boolean
        fun initAds(context: Context)
        fun destroyAd()
        fun showBanner(activity: ComponentActivity, container: FrameLayout, listener: BannerListener?)
        fun showBannerWithConfig(activity: ComponentActivity, container: FrameLayout, adSource: AdSource, listener: BannerListener?)
        fun showAllScreenAd(activity: ComponentActivity, listener: ScreenAdListener, vararg args: Any?)
        fun showRewardAd(activity: ComponentActivity, listener: RewardListener, vararg args: Any?): Boolean
        fun showRewardAdForKey(activity: ComponentActivity, key: String, listener: RewardListener, vararg args: Any?): Boolean
        fun showOsAd(activity: FragmentActivity, containerId: Int, listener: OsAdListener, vararg args: Any?): Boolean
        fun showOsAdForPosition(activity: FragmentActivity, containerId: Int, key: String, listener: OsAdListener, vararg args: Any?): Boolean
        fun showNativeExpressAd(activity: ComponentActivity, container: FrameLayout, listener: NativeAdListener?, vararg args: Any?): Boolean
        fun showFloatAd(activity: ComponentActivity, container: android.view.ViewGroup, listener: InteractionListener?, vararg args: Any?): Boolean
        fun showFloatAdForPosition(activity: ComponentActivity, container: android.view.ViewGroup, key: String, listener: InteractionListener?, vararg args: Any?): Boolean
        fun requestInteractionAd(context: Context, key: String?): AdsShowTask?
        fun showNotificationAd(activity: ComponentActivity, listener: NotificationListener): Any
    }

    /**
     * Base of one ad platform. Holds where its init state (-1 failed, 1 done) is observed and
     * awaited.
     */
    abstract class BaseAds : IAds {
        private var initDeferred: CompletableDeferred<Int>? = null
        private var initLiveData: MutableLiveData<Int>? = null

        /** The slot config this platform was last initialised with. */
        var adsConfig: AdSlotConfig? = null
            private set

        open fun initWithConfig(context: Context, config: AdSlotConfig?) {
            // Stored before initAds runs so that the platform's initAds can already read
            // adsConfig.
            adsConfig = config
            initAds(context)
        }

        internal fun getInitDeferred(): CompletableDeferred<Int>? = initDeferred

        internal fun setInitDeferred(deferred: CompletableDeferred<Int>?) {
            initDeferred = deferred
        }

        /**
         * Replacing the LiveData leaves observers added earlier by observeInitState on the old
         * instance.
         */
        internal fun setInitLiveData(data: MutableLiveData<Int>?) {
            initLiveData = data
        }

        open fun observeInitState(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
            // Creates and keeps a LiveData on first observe when none was set, so observing before
            // setInitLiveData does not fail.
            val data = initLiveData ?: MutableLiveData<Int>().also { initLiveData = it }
            data.observe(lifecycleOwner, InitStateObserver(observer, data, this))
        }

        /** The init state, or -1 when init has not finished within [timeoutMs]. */
        open suspend fun awaitInitWithTimeout(timeoutMs: Long): Int {
            val deferred = InitDeferredLambda(this).invoke()
            // withTimeoutOrNull yields null when the time runs out, and the elvis turns that into
            // -1, the same value as a failed init. For example, with timeoutMs 3000 an init
            // finishing with 1 after 1200 ms gives 1, while one still running at 3000 ms gives -1.
            return withTimeoutOrNull(timeoutMs) { deferred.await() } ?: -1
        }
    }

    @JvmStatic
    fun logAds(vararg msg: Any?) {
        // Arguments are joined with single spaces, e.g. logAds("init", 3, null) logs "init 3 null"
        // under the AdsUtils tag.
        if (logEnabled) Log.d(TAG, msg.joinToString(" "))
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    /** Reads the app's channel from the manifest meta-data. */
    @JvmStatic
    fun initChannel(context: Context) {
        // A NameNotFoundException, missing meta-data or a missing key each leave channel as ""
        // rather than throwing.
        channel = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun getChannel(): String = channel

    @JvmStatic
    fun getCurrentAds(): BaseAds? = currentAds

    @JvmStatic
    fun setCurrentAds(ads: BaseAds?) {
        currentAds = ads
    }

    @JvmStatic
    fun getAdsRegistry(): Map<String, BaseAds> = adsRegistry

    @JvmStatic
    fun getSdkInitialized(): Boolean = sdkInitialized

    @JvmStatic
    fun getBannerListener(): AdBannerView.AdBannerProvider? = bannerListener

    @JvmStatic
    fun setBannerListener(provider: AdBannerView.AdBannerProvider?) {
        bannerListener = provider
    }

    /**
     * Pulls the channel's ads config for [privacyName] at app [version] on a background thread
     * (RemoteConfigPuller); [onSuccess] or [onError] runs on that thread.
     */
    @JvmStatic
    fun loadRemoteConfig(
        context: Context,
        privacyName: String,
        version: String,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?
    ) {
        // Passes the application context so the pull thread holds no reference to a calling
        // activity. Each call starts its own thread, so two calls pull at the same time.
        val puller = RemoteConfigPuller(privacyName, version, onSuccess, onError, context.applicationContext)
        Thread({ puller.pull() }, "RemoteConfigPuller").start()
    }

    /** Keeps the pulled config (the server's JSON answer) for [getRemoteConfig]. */
    @JvmStatic
    fun pushRemoteConfig(json: String) {
        // Each call replaces the previous config; getRemoteConfig returns whatever was pushed
        // last.
        remoteConfig = RemoteConfig.fromJson(json)
    }

    /** The last pulled config, or null before a pull succeeded. */
    @JvmStatic
    fun getRemoteConfig(): RemoteConfig? = remoteConfig

    @JvmStatic
    fun showBanner(activity: ComponentActivity, container: FrameLayout, listener: BannerListener?) {
        // Reads the var once into a local so the null check and the call see the same platform
        // even if setCurrentAds runs in between.
        val ads = currentAds
        if (ads == null) {
            listener?.onFail(NO_AD)
        } else {
            ads.showBanner(activity, container, listener)
        }
    }

    @JvmStatic
    fun showRewardAd(activity: ComponentActivity, listener: RewardListener, vararg args: Any?): Boolean {
        val ads = currentAds
        if (ads == null) {
            listener.onFail(NO_AD)
            return false
        }
        return ads.showRewardAd(activity, listener, *args)
    }

    /** The splash ad into [containerId]; false when none is shown (the caller goes on itself). */
    @JvmStatic
    fun showSplash(activity: FragmentActivity, containerId: Int, listener: OsAdListener, vararg args: Any?): Boolean {
        // With no platform the listener gets no callback at all, not even onFail; only the false
        // return tells the caller.
        val ads = currentAds ?: return false
        return ads.showOsAd(activity, containerId, listener, *args)
    }

    /**
     * Null when no platform is set, as well as whatever null the platform itself returns.
     */
    @JvmStatic
    fun requestInteractionAd(context: Context, key: String?): AdsShowTask? =
        currentAds?.requestInteractionAd(context, key)
}
