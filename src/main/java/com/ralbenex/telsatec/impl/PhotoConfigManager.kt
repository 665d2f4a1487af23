/*
 * Keeps a remote app configuration available to ProviderBridge callers. It downloads JSON from a
 * region-dependent endpoint and parses it into a BaseUriBean, then applies parts of it to unlock
 * data and EffectSettings, persists it in MMKV and notifies the listener on the main thread.
 * Getters read through loadConfig, which serves the in-memory copy or falls back to the persisted
 * one, and they return fixed defaults when neither exists. initialize pulls when online; otherwise
 * it registers a network listener that retries on reconnect. After each applied config, its
 * switchConfig feeds a RemoteConfigProvider whose items can set the first splash mode.
 */
package com.ralbenex.telsatec.impl

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.config.ConfigChannel
import com.ralbenex.commont.config.ConfigItem
import com.ralbenex.commont.config.ConfigResult
import com.ralbenex.commont.config.RemoteConfigProvider
import com.ralbenex.commont.unlock.UnlockHelper
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.FileDownloadService
import unnamed.GsonHolder
import unnamed.LogUtils2
import unnamed.ProviderBridge
import unnamed.RetrofitFactory

class PhotoConfigManager(private val listener: ConfigListener?) : ProviderBridge.Provider2 {

    /**
     * MMKV key shared by the lazy read in loadConfig, the offline fallback in pullConfiguration
     * and the write in applyConfig, so all three must keep using the same key.
     */
    private val cacheKey = "BaseUriBean11"

    /**
     * In-memory copy of the config. applyConfig writes it on the main thread, and loadConfig fills
     * it on whatever thread a getter is called from.
     */
    private var cachedConfig: BaseUriBean? = null

    /**
     * Called on the main thread after a config, fetched or restored, has been applied and cached.
     */
    fun interface ConfigListener {
        fun onConfigReady()
    }

    private fun loadConfig(): BaseUriBean? {
        // Once a config is cached, MMKV is not read again until applyConfig replaces the cached
        // value.
        cachedConfig?.let { return it }
        return EffectSettings.mmkv.decodeParcelable(cacheKey, BaseUriBean::class.java)?.also {
            cachedConfig = it
        }
    }

    private fun getBaseUrl(): String = if (AppFeatures.isDomestic()) {
        "https://config-cn.example/"
    } else {
        "https://config-global.example/"
    }

    private fun getConfigUrl(): String = getBaseUrl() + "telsatec/config"

    // region ## Config Pull
    private var pullJob: Job? = null

    /**
     * A single lazy instance is used so that isRegistered and unregisterListener compare against
     * the same object that was registered.
     */
    private val networkCallback: NetworkUtils.OnNetworkStatusChangedListener by lazy {
        object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                // `!= false` also accepts a null isRealTime. So the listener removes itself only
                // once an in-memory config exists, and every other reconnect triggers another
                // pull.
                if (cachedConfig != null && cachedConfig?.isRealTime != false) {
                    NetworkUtils.unregisterListener(this)
                } else {
                    pullConfiguration()
                }
            }

            override fun onDisconnected() {}
        }
    }

    private fun pullConfiguration() {
        // A call made while a pull is still running is dropped. A finished job is not active, so
        // it never blocks a new pull.
        pullJob?.takeIf { it.isActive }
            ?.also {
                LogUtils2.logError("test_", "pullConfiguration isActive")
                return
            }

        LogUtils2.logError("test_", "pullConfiguration")

        pullJob = ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                RetrofitFactory
                    .getRetrofit(getBaseUrl())
                    .create(FileDownloadService::class.java)
                    .fetchAsync(getConfigUrl())
                    .await().string()
            }.mapCatching {
                // Gson can return null, for example for an empty body. requireNotNull turns that
                // into a failure instead of a null bean.
                requireNotNull(GsonHolder.gson.fromJson(it, BaseUriBean::class.java))
                    .also { config -> config.isRealTime = true }
            }.run {
                // On failure, if a config is already in memory, the error is rethrown so that
                // nothing is reapplied. Otherwise the persisted copy is applied. If nothing is
                // stored, requireNotNull fails and the chain ends in onFailure.
                recoverCatching {
                    LogUtils2.logError("test_", "pullConfiguration", exceptionOrNull())
                    if (cachedConfig != null) {
                        throw exceptionOrNull()!!
                    } else {
                        requireNotNull(EffectSettings.mmkv.decodeParcelable(cacheKey, BaseUriBean::class.java))
                    }
                }
            }.mapCatching { bean ->
                applyConfig(bean)

            }.onFailure { error ->
                LogUtils2.logException("test_", "pullConfiguration", error)
            }

            // Cleared when the pull finishes, whether it succeeded or failed.
            pullJob = null
        }
    }

    private suspend fun applyConfig(bean: BaseUriBean) {
        withLogConfig {
            LogUtils2.logError(
                "test_",
                "pullConfiguration",
                bean.unlockConfig,
                bean.switchConfig,
                bean.isRealTime
            )
        }

        // Errors while writing unlock limits are logged and swallowed, so the settings and
        // persistence below still run.
        bean.unlockConfig?.let { unlockConfig ->
            UnlockHelper.getInstance().unlockData.run {
                try {
                    setVideoUnlockMaxTimes(unlockConfig.videoUnlockMaxTimes)
                    getVideoUnlockMaxTimesMap().putAll(unlockConfig.videoMap)
                } catch (error: Exception) {
                    LogUtils2.logException("test_", "pullConfiguration", error)
                }
            }
        }

        // mainAIEntry is only copied when not overseas; freeTrial is copied in every region.
        if (!AppFeatures.isOverseas()) {
            EffectSettings.mainAIEntry = bean.mainAIEntry
        }
        EffectSettings.freeTrial = bean.freeTrial
        // The config is persisted before the in-memory swap, so a restart after this point
        // restores it through loadConfig.
        EffectSettings.mmkv.encode(cacheKey, bean)

        // cachedConfig is replaced before the listener runs, so getters called from onConfigReady
        // return the new config.
        withContext(Dispatchers.Main) {
            cachedConfig = bean
            listener?.onConfigReady()
        }

        // This chain is started but not awaited, so applyConfig returns before the remote items
        // arrive. The delegate serves this bean's parsed switchConfig rather than new data.
        RemoteConfigProvider.Builder()
            .setChannel(
                if (AppFeatures.isOverseas()) ConfigChannel.GOOGLE
                else ConfigChannel.fromBrand(AppFeatures.getDeviceBrand())
            )
            .setVersion(AppFeatures.getBuildConfig().versionCode)
            .setDomestic(!AppFeatures.isOverseas())
            .setProvideDelegate {
                CompletableFuture.supplyAsync {
                    parseConfig(bean)
                }
            }
            .build()
            .fetchItemsAsync()
            .thenApply(::applyRemoteConfig)
            .exceptionally(::logFetchError)
    }
    // endregion # Config Pull

    override fun getToken(): String? = loadConfig()?.fileUpdateUrl

    override fun getRegion(): String? = loadConfig()?.netip

    override fun check(key: String, index: Int): Boolean {
        // With no config at all, every check passes.
        val result = loadConfig()?:return true

        // Keys are matched case-insensitively. Any key other than "main" reads the save limit, and
        // a missing limit becomes -1, meaning unlimited.
        val contain = when (key.lowercase()) {
            "main" -> result.adsConfig?.interstitialAdsConfig?.main?.notLoadAfterSeveralTimesClose
            else -> result.adsConfig?.interstitialAdsConfig?.save?.notLoadAfterSeveralTimesClose
        }?:-1

        // For example, with a limit of 3, index 2 returns true and index 3 returns false.
        if (contain !=-1 && index >= contain){
            return false
        }else{
            return true
        }

    }

    /**
     * Only the isHuaweiCached and isXiaomiCached branches read the config. Every other device, and
     * any missing field, gives false.
     */
    override fun isReady(): Boolean {
        return when {
            AppFeatures.isHuaweiCached() -> loadConfig()?.vipConfig?.huaweiIsCloseVipRecall ?: false
            AppFeatures.isXiaomiCached() -> loadConfig()?.vipConfig?.xiaomiIsCloseVipRecall ?: false
            else -> false
        }
    }

    /**
     * Devices passing isXiaomiCached read their own field; all others read vipListSelectPid, and
     * both fall back to 0.
     */
    override fun getVipListSelectPid(): Int =
        if (AppFeatures.isXiaomiCached()) loadConfig()?.vipConfig?.xiaomiVipListSelectPid ?: 0 else loadConfig()?.vipConfig?.vipListSelectPid ?: 0

    override fun getCount(): Int = loadConfig()?.vipConfig?.ProbabilityOfWinning ?: 0

    override fun isPremium(): Boolean {
        return when {
            AppFeatures.isHuaweiCached() -> loadConfig()?.vipConfig?.hauweiIsRecallPaySub ?: false
            AppFeatures.isXiaomiCached() -> loadConfig()?.vipConfig?.xiaomiIsRecallPaySub ?: false
            else -> false
        }
    }

    /**
     * Matching is case-insensitive, and "huawei" and "hw" both read the hw field. Unknown keys and
     * a missing config return an empty string.
     */
    override fun lookup(key: String): String {
        val result = loadConfig()
        return when (key.lowercase()) {
            "umeng" -> result?.adsConfig?.umeng ?: ""
            "oppo" -> result?.adsConfig?.oppo ?: ""
            "flyme" -> result?.adsConfig?.flyme ?: ""
            "xiaomi" -> result?.adsConfig?.xiaomi ?: ""
            "huawei", "hw" -> result?.adsConfig?.hw ?: ""
            else -> ""
        }
    }

    /**
     * Returns -1 when no config exists or the key is absent from aiErasePurchaseConfig.
     */
    override fun getLongByKey(key: String): Long =
        loadConfig()?.aiErasePurchaseConfig?.get(key) ?: -1L

    /**
     * As in check, any key other than "main" reads the save settings; missing values become 0.
     */
    override fun getIntByKey(key: String): Int {
        val interstitialAdsConfig = loadConfig()?.adsConfig?.interstitialAdsConfig
        return when (key.lowercase()) {
            "main" -> interstitialAdsConfig?.main?.loadProgram ?: 0
            else -> interstitialAdsConfig?.save?.loadProgram ?: 0
        }
    }

    /**
     * When offline, the listener is registered only if the in-memory config is not real-time and
     * the listener is not already registered. A config that exists only in MMKV does not count.
     */
    override fun initialize() {
        if (NetworkUtils.isConnected()) {
            pullConfiguration()
        } else if (cachedConfig?.isRealTime != true
            && !NetworkUtils.isRegistered(networkCallback)) {
            NetworkUtils.registerListener(networkCallback)
        }
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        private fun applyRemoteConfig(map: Map<String, Any?>) {
            withLogConfig {
                LogUtils2.logInfo("RemoteConfigWrapper", "fetchRemoteConfig", map)
            }
            // The value is cast to ConfigItem. A value of another type throws inside thenApply and
            // is then routed to logFetchError.
            map["FIRST_SPLASH_MODE"]?.run {
                with(this as ConfigItem){
                    // Nothing is set when the item has no int value.
                    intValueOrNull?.toInt()?.run {
                        EffectSettings.setFirstSplashMode(this)
                    }
                }

            }
        }

        private fun logFetchError(throwable: Throwable) {
            LogUtils2.logException("RemoteConfigWrapper", "fetchRemoteConfig error", throwable)
        }

        private fun parseConfig(bean: BaseUriBean): ConfigResult {
            withLogConfig {
                LogUtils2.logInfo("RemoteConfigWrapper", "fetchRemoteConfig", bean.switchConfig)
            }
            // If switchConfig is null or parses to null, checkNotNull throws. This fails the
            // supplyAsync future, so the fetch chain ends in logFetchError.
            return checkNotNull(GsonHolder.gson.fromJson(bean.switchConfig, ConfigResult::class.java))
        }

    }
}

// Runs [block] only while logging is enabled, pinning the logger's offset and depth
// for the call and restoring the previous values afterwards unless they were changed meanwhile.
private inline fun withLogConfig(block: () -> Unit) {
    val config = LogUtils2.config
    val offset = config.offset
    val depth = config.depth
    // When logging is disabled, block is skipped, so the log calls passed to it never run.
    if (config.isEnabled) {
        val (previousOffset, previousDepth) = synchronized(config) { config.offset to config.depth }
        config.offset = offset
        config.depth = depth
        try {
            block()
        } finally {
            synchronized(config) {
                if (config.offset == offset && config.depth == depth) {
                    config.offset = previousOffset
                    config.depth = previousDepth
                }
            }
        }
    }
}
