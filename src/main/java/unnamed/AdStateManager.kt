/*
 * Decides whether an interstitial ad may be shown at a given AdDisplayPosition and, if so,
 * launches a coroutine that requests the ad, waits for it to load and shows it. canShowAd applies
 * the checks in a fixed order: VIP status, a per-position period stored in the "ad_config" MMKV
 * store, channel and country, then a per-position show counter. The country comes from the network
 * country ISO, or from an IP lookup when that is empty, and is cached in memory once known.
 * restoreConfig copies periods and banner settings from remote config into the same store.
 * logAdEvent briefly changes the shared log config while it logs.
 */
package unnamed

import android.content.Context
import android.telephony.TelephonyManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.belroro.ads.AdsShowTask
import com.belroro.ads.AdsUtils
import com.ralbenex.analytics.ip.IpBean
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.ad.AdDisplayPosition
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 统一管理插屏广告的展示判断
 *
 * 功能整合:
 * 1. 地区检查 - 判断用户所在国家是否在指定列表中
 * 2. 开关配置 - 展示周期小于0时不展示
 * 3. 展示周期 - 判断当前是否到达展示周期
 */
object AdStateManager {
    // ============ 状态码常量 ============
    const val STATE_LOADING = 101
    /**
     * isAdStateValid accepts only the inclusive range 101..103, so loading, loaded and failed
     * count as valid, while shown (201) and closed (202) do not.
     */
    const val STATE_LOADED = 102
    const val STATE_FAILED = 103
    const val STATE_SHOWN = 201
    const val STATE_CLOSED = 202

    // ============ 内部缓存 ============
    // null=未初始化, true=在列表中, false=不在列表中
    private var restrictedRegionCache: Boolean? = null // 是否在 RESTRICTED_COUNTRIES 列表中
    private var allowedRegionCache: Boolean? = null    // 是否在 ALLOWED_COUNTRIES 列表中

    // ============ 开关控制 ============
    const val enabled = true

    /** 原生或横幅广告状态 MMKV key */
    const val NATIVE_OR_BANNER_AD_STATE_KEY = "NATIVE_OR_BANNER_AD_STATE"

    /** 子控制器横幅广告开关 MMKV key */
    const val CHILD_CONTROLLER_BANNER_AD_SWITCH_KEY = "ChildControllerBannerAdSwitch"

    /**
     * Bound to the NATIVE_OR_BANNER_AD_STATE key of the ad_config store with 0 as the default;
     * restoreConfig writes it through nativeOrBannerAdState.
     */
    private val nativeOrBannerAdStateDelegate =
        PreferenceDelegates.GenericDelegate(configStore, NATIVE_OR_BANNER_AD_STATE_KEY, 0, Int::class.javaObjectType)

    /** 原生或横幅广告状态，存于 MMKV */
    var nativeOrBannerAdState: Int by nativeOrBannerAdStateDelegate

    /**
     * The default is true; restoreConfig stores whether the remote config contains the key, not
     * the value under it.
     */
    private val childControllerBannerAdSwitchDelegate =
        PreferenceDelegates.GenericDelegate(configStore, CHILD_CONTROLLER_BANNER_AD_SWITCH_KEY, true, Boolean::class.javaObjectType)

    /** 子控制器横幅广告开关，存于 MMKV */
    var isShowChildControllerBannerAd: Boolean by childControllerBannerAdSwitchDelegate

    // ============ 存储相关 ============
    private val configStore: MMKV get() = MMKV.mmkvWithID("ad_config")

    /**
     * 配置读取接口，用于从远程配置中读取值
     */
    interface ConfigReader {
        // restoreConfig narrows the returned Long with toInt, so values outside the Int range
        // wrap.
        fun getLong(key: String): Long
        fun containsKey(key: String): Boolean
    }

    /**
     * 可取消的广告任务接口
     */
    interface CancelableJob {
        /**
         * Lets a caller add an outside condition that isCanceled also treats as a cancel.
         */
        fun setCancelCheck(check: () -> Boolean)
        fun cancel()
        fun isCanceled(): Boolean
    }

    /**
     * 可取消的广告任务实现类
     */
    class CancelableAdJob(
        var job: Job? = null
    ) : CancelableJob {
        private var cancelCheck: (() -> Boolean)? = null
        override fun setCancelCheck(check: () -> Boolean) {
            cancelCheck = check
        }
        override fun cancel() {
            job?.cancel()
        }
        /**
         * An outside cancel check that returns true also cancels a job that is still active.
         * Otherwise the result is the job's own cancelled flag, and a job that is still null
         * counts as cancelled.
         */
        override fun isCanceled(): Boolean {
            val isCancelByOutside = cancelCheck?.invoke() ?: false
            if (isCancelByOutside) {
                if (job?.isActive == true) {
                    job?.cancel()
                }
                return true
            } else {
                return job?.isCancelled ?: true
            }
        }
    }

    /**
     * 展示插屏广告（通用协程版本）
     */
    private fun launchAdJob(activity: AppCompatActivity, lifecycleOwner: LifecycleOwner, position: AdDisplayPosition): CancelableJob? {
        // canShowAd runs synchronously before anything is launched, and it may advance the show
        // counter. The ad work runs in the owner's lifecycleScope, so it is cancelled when that
        // lifecycle is destroyed.
        try {
            if (!canShowAd(activity, position)) {
                logAdEvent("不需要展示插屏广告")
                return null
            }

            logAdEvent("需要展示插屏广告")
            val cancelableAdJob = CancelableAdJob()
            val adJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // Requested with the application context; a null client ends the coroutine
                    // without showing anything.
                    val adClient = AdsUtils.requestInteractionAd(activity.applicationContext, null)
                    if (adClient == null) {
                        logAdEvent("request为空")
                        return@launch
                    }
                    logAdEvent(adClient)

                    val loadSuccess = awaitAdLoadState(position, adClient, cancelableAdJob)
                    if (!loadSuccess) {
                        logAdEvent("延迟展示失败")
                        return@launch
                    }
                    // Shown only after awaitAdLoadState reports a load state of 1 and no cancel.
                    // The callback reports close and click events for this position.
                    val shown = adClient.show(activity, createAdCallback(position))
                    logAdEvent("展示插屏广告", adClient.getStatus(), shown)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            cancelableAdJob.job = adJob
            return cancelableAdJob
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 展示插屏广告（Activity 扩展函数）
     */
    fun AppCompatActivity.launchInterstitial(position: AdDisplayPosition): CancelableJob? {
        // The activity is both the context used for showing and the lifecycle owner that scopes
        // the job.
        return launchAdJob(this, this, position)
    }

    /**
     * 展示插屏广告（Fragment 扩展函数）
     */
    fun Fragment.launchInterstitial(position: AdDisplayPosition): CancelableJob? {
        // Returns null when the fragment has no host activity or the host is not an
        // AppCompatActivity. The job follows the fragment's lifecycle, not the activity's.
        val activity = activity as? AppCompatActivity ?: return null
        return launchAdJob(activity, this, position)
    }
    /**
     * 检查是否可以展示广告
     * @param context 上下文
     * @param position 广告位置
     * @return true 表示可以展示，false 表示不展示
     */
    private fun shouldShowAd(context: Context, position: AdDisplayPosition): Boolean {
        // SaveSuccess and PhotoAlbumManager skip the channel and country checks. Every other
        // position needs the Google channel and a true result from isInRestrictedRegion.
        if (position == AdDisplayPosition.SaveSuccess) {
            logAdEvent("保存成功页插屏广告不受国家限制")
            return true
        }
        // 相簿分类页不受渠道和国家限制，直接展示
        if (position == AdDisplayPosition.PhotoAlbumManager) {
            logAdEvent("相簿分类页插屏广告不受国家限制")
            return true
        }
        // 受渠道限制
        if (!AppFeatures.isGoogleCached()) {
            logAdEvent("非谷歌渠道不显示广告")
            return false
        }
        // An unknown country gives false, so the ad is refused and the lookup is retried on the
        // next call.
        return isInRestrictedRegion(context)
    }

    /**
     * 判断当前用户是否允许展示子控制器横幅广告
     *
     * 受渠道、国家和开关配置共同控制。
     *
     * @param context 上下文，默认取 Application 全局上下文
     * @return true=允许展示子控制器横幅广告
     */
    fun isChildControllerAdAllowed(context: Context = AppUtils.getApplication()): Boolean {
        // A non-Google channel returns before the country lookup, so the region cache stays empty
        // in that case.
        if (!AppFeatures.isGoogleCached()) return false
        // 国家判断总会执行，以便初始化缓存
        return isShowChildControllerBannerAd and isInRestrictedRegion(context)
    }

    private fun shouldShowByPeriod(position: AdDisplayPosition): Boolean {
        if (position == AdDisplayPosition.SaveSuccess) {
            logAdEvent("保存成功页插屏广告不受展示周期限制")
            return true
        }
        // 展示周期控制
        val period = getShowPeriod(position)
        if (period < 0) {
            logAdEvent("展示周期小于0，不展示")
            return false
        }

        if (period == 0) {
            logAdEvent("展示周期为0，每次都展示")
            return true
        }

        // The counter is stored and advanced only when the period is above 0. The value returned
        // is the one before the increment.
        val currentShowCount = incrementShowCount(position)
        logAdEvent("展示周期为" + period + ",展示次数为" + currentShowCount)
        // 相簿分类页比较特殊，首次进入就展示，之后的次数减一再判断
        if (isPhotoAlbumManagerPosition(position)) {
            // MMKV 默认返回0
            if (currentShowCount == 0) {
                logAdEvent("首次进入，展示")
                return true
            }
            // Example with period 2: count 0 shows, counts 1 and 2 become 0 and 1 and do not show,
            // and count 3 becomes 2 and shows. So this position shows at counts 0, 3, 6 and so on.
            return shouldShowInPeriodCheck(currentShowCount - 1, period)

        }
        return shouldShowInPeriodCheck(currentShowCount, period)
    }

    /**
     *  period = 3，currentShowCount = 0, 1, 2 不展示， 3展示
     *  period = 2，currentShowCount = 0, 1 不展示， 2展示
     *  period = 1，currentShowCount = 0 不展示， 1展示
     *  period = 0，currentShowCount = 一直展示
     *  period = -1，不展示
     */
    private fun shouldShowInPeriodCheck(currentShowCount: Int, period: Int): Boolean {
        // 到达展示周期
        val isShow = (currentShowCount + 1) % (period + 1) == 0
        // The pattern repeats every period + 1 calls: with period 2 the ad shows at counts 2, 5, 8
        // and so on.
        if (isShow) {
            logAdEvent("到达展示周期，展示")
            return true
        }
        logAdEvent("未到达展示周期，不展示")
        return false
    }

    /**
     * 保存展示次数
     */
    private fun saveShowCount(position: AdDisplayPosition, count: Int) {
        configStore.putInt(getTimesKey(position), count)
    }

    /**
     * 判断状态码是否有效(允许展示广告的状态)
     */
    fun isAdStateValid(state: Int): Boolean {
        // Inclusive range check on the state codes, with no lookup of the position.
        return state in STATE_LOADING..STATE_FAILED
    }

    /**
     * 获取广告位置对应的编码
     */
    private fun getPositionCode(position: AdDisplayPosition): Int = when (position) {
        // SaveSuccess and any position not listed both map to -1.
        AdDisplayPosition.Save -> 5
        AdDisplayPosition.SaveSuccess -> -1
        AdDisplayPosition.Gallery -> 3
        AdDisplayPosition.PhotoAlbumManager -> 2
        AdDisplayPosition.PhotoAlbum -> 4
        else -> -1
    }

    /**
     * 获取展示周期
     */
    private fun getShowPeriod(position: AdDisplayPosition): Int {
        // A missing key returns -1, which hasPeriodConfig treats as switched off.
        return configStore.getInt(getPeriodKey(position), -1)
    }

    /**
     * 获取展示周期的 Key
     */
    private fun getPeriodKey(position: AdDisplayPosition): String {
        // Built from the position's name, so a position named Save uses Save_iad_period.
        // restoreConfig reads this key from the remote config and stores the value under the same
        // key.
        return "${position.name}_iad_period"
    }

    /**
     * 获取展示次数的 Key
     */
    private fun getTimesKey(position: AdDisplayPosition): String {
        // Kept apart from the period key, so restoreConfig never resets the counter.
        return "${position.name}_iad_times"
    }

    /**
     * 检查是否有展示周期配置
     */
    private fun hasPeriodConfig(position: AdDisplayPosition): Boolean {
        // A period of 0 counts as configured and means the ad is shown every time.
        return getShowPeriod(position) >= 0
    }


    // ============ 地区检查相关 ============

    /**
     * 受限制地区列表 (国家代码 -> 国家名称)
     */
    private val RESTRICTED_COUNTRIES = arrayOf(
        "in" to "印度",
        "pk" to "巴基斯坦",
        "ru" to "俄罗斯",
        "bd" to "孟加拉国",
        "ir" to "伊朗",
        "mm" to "缅甸",
        "eg" to "埃及"
    )

    /**
     * 广告开关打开的地区列表 (国家代码 -> 国家名称)
     */
    private val ALLOWED_COUNTRIES = arrayOf(
        "us" to "美国",
        "jp" to "日本",
        "de" to "德国"
    )

    /**
     * 判断用户是否在 RESTRICTED_COUNTRIES 列表中的地区
     * 通过 SIM 卡国家代码或 IP 国家名称判断，结果会被缓存
     *
     * @param context 上下文，默认取 Application 全局上下文
     * @return true 表示在受限制地区，false 表示不在受限制地区
     */
    fun isInRestrictedRegion(context: Context = AppUtils.getApplication()): Boolean {
        // The result is cached once a country is known and never reset. If neither SIM nor IP gives
        // a country, nothing is cached and the check runs again on the next call.
        if (restrictedRegionCache == null) {
            restrictedRegionCache = isInCountryList(context, RESTRICTED_COUNTRIES) ?: return false
        }
        return restrictedRegionCache == true
    }

    /**
     * 判断用户是否在 ALLOWED_COUNTRIES 列表中的地区
     *
     * 获取 SIM 卡国家代码（ISO 3166-1 alpha-2 格式，如 "us"），
     * 若获取不到则回退到通过 IP 定位获取国家名称。
     * 然后判断是否在指定的国家列表中，结果会被缓存。
     *
     * @param context 上下文，默认取 Application 全局上下文
     * @return true 表示在列表中的地区，false 表示不在
     */
    fun isInAllowedRegion(context: Context = AppUtils.getApplication()): Boolean {
        // Same rule as isInRestrictedRegion: an unknown country returns false without caching, and
        // only a known country fixes the result until the process ends.
        if (allowedRegionCache == null) {
            allowedRegionCache = isInCountryList(context, ALLOWED_COUNTRIES) ?: return false
        }
        return allowedRegionCache == true
    }

    /**
     * 获取国家地区, 先尝试通过 SIM 卡国家判断，如果 SIM 卡国家为空，则根据IP判断
     * @param countryList 国家代码列表 (格式: code to name)
     * @return null when neither the SIM nor the IP gives a country
     */
    private fun isInCountryList(context: Context, countryList: Array<Pair<String, String>>): Boolean? {
        // 首先尝试通过 SIM 卡国家判断
        val simCode = getSimCountryCode(context)
        if (!simCode.isNullOrEmpty()) {
            // A non-empty code is compared exactly against the lowercase codes in the list. If it
            // is not listed, the result is false and the IP lookup is never tried.
            val isTarget = countryList.any { it.first == simCode }
            if (isTarget) {
                LogUtils2.log(simCode)
            }
            return isTarget
        }

        // SIM 卡获取不到，通过 IP 定位判断
        val countryName = ipCountryCode
        // "none" from the IP lookup is handled like an empty string, as an unknown country.
        if (countryName.isEmpty() || countryName == "none") {
            // SIM 卡和 IP 都无法获取地区信息，返回 null
            return null
        }
        // The IP path matches the second element of each pair, the country name, while the SIM
        // path matches the code.
        val isTarget = countryList.any { it.second == countryName }
        if (isTarget) {
            LogUtils2.log(countryName)
        }
        return isTarget
    }

    /**
     * 获取 SIM 卡国家代码
     *
     * @param context 上下文
     * @return 国家代码（两位字母） 如 "us"，获取失败返回 null
     */
    fun getSimCountryCode(context: Context): String? {
        return try {
            // Any failure here, such as the cast or the service call, gives null, which sends
            // isInCountryList to the IP lookup.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // On Android this is the lowercase ISO country code of the registered network, or
            // empty when there is none, for example with no service.
            telephonyManager.networkCountryIso
        } catch (e: Exception) {
            null
        }
    }

    /**
     *  IP 定位获取国家名称
     */
    private val ipCountryCode: String get() = IpBean.getCurrentCountry()

    /**
     * 综合 VIP、开关配置、地区和展示周期判断是否展示插屏广告
     */
    private fun canShowAd(context: Context, position: AdDisplayPosition): Boolean {
        // VIP 用户不展示广告
        if (VipManager.getInstance().isVip()) return false
        // The cheap checks come first and the counter check comes last, so the show count advances
        // only for calls that pass VIP, switch and region.
        if (!hasPeriodConfig(position)) {
            logAdEvent("插屏广告开关关闭，不展示")
            return false
        }
        if (!shouldShowAd(context, position)) {
            logAdEvent("不在展示广告的国家，不展示")
            return false
        }
        return shouldShowByPeriod(position)
    }

    /**
     * 从远程配置写入各广告位的展示周期和广告开关
     */
    fun restoreConfig(remoteConfig: ConfigReader) {
        // A single try wraps every write. If a read throws partway, the positions already written
        // keep their new values and the rest keep their old ones, and the Throwable is dropped
        // silently.
        try {
            AdDisplayPosition.Save.let { position ->
                val key = getPeriodKey(position)
                val value = remoteConfig.getLong(key).toInt()
                configStore.putInt(key, value)
            }
            AdDisplayPosition.SaveSuccess.let { position ->
                val key = getPeriodKey(position)
                val value = remoteConfig.getLong(key).toInt()
                configStore.putInt(key, value)
            }
            AdDisplayPosition.Gallery.let { position ->
                val key = getPeriodKey(position)
                val value = remoteConfig.getLong(key).toInt()
                configStore.putInt(key, value)
            }
            AdDisplayPosition.PhotoAlbumManager.let { position ->
                val key = getPeriodKey(position)
                val value = remoteConfig.getLong(key).toInt()
                configStore.putInt(key, value)
            }
            AdDisplayPosition.PhotoAlbum.let { position ->
                val key = getPeriodKey(position)
                val value = remoteConfig.getLong(key).toInt()
                configStore.putInt(key, value)
            }

            nativeOrBannerAdState = remoteConfig.getLong(NATIVE_OR_BANNER_AD_STATE_KEY).toInt()
            // Becomes true when the key exists, even if its remote value looks false, and false
            // when it is absent.
            isShowChildControllerBannerAd = remoteConfig.containsKey(CHILD_CONTROLLER_BANNER_AD_SWITCH_KEY)
        } catch (_: Throwable) {}
    }

    /**
     * 创建展示参数，回调中按广告位上报事件
     */
    private fun createAdCallback(position: AdDisplayPosition): AdsShowTask.ShowParams {
        return AdsShowTask.ShowParams(object : AdsUtils.InteractionListener {
            override fun onFail(vararg args: Any?) {
                // The super calls keep the default behaviour of AdsUtils.InteractionListener
                // before this code adds its logging or reporting.
                super.onFail(*args)
                LogUtils2.log("test_", args)
            }
            override fun onClose() {
                super.onClose()
                // 上报广告
                AdEventReporter.reportAdClose(position.name)
            }
            override fun onClick() {
                super.onClick()
                // 上报广告
                AdEventReporter.reportAdClick(position.name)
            }
        })
    }

    private fun isPhotoAlbumManagerPosition(position: AdDisplayPosition): Boolean {
        return position == AdDisplayPosition.PhotoAlbumManager
    }

    /**
     * The first call on a fresh key returns 0 and stores 1, which is what the PhotoAlbumManager
     * first-entry branch relies on.
     */
    private fun incrementShowCount(position: AdDisplayPosition): Int {
        val key = getTimesKey(position)
        val currentValue = configStore.getInt(key, 0)
        val nextValue = currentValue + 1
        saveShowCount(position, nextValue)
        return currentValue
    }

    /**
     * 打印广告配置日志，输出期间临时调整日志配置，结束后恢复
     */
    private fun logAdEvent(vararg messages: Any?) {
        // ownerId is captured before the locked save and is passed to setOffset. The finally block
        // restores the saved level and owner only if both still hold the values set here, so a
        // concurrent caller's changes are not overwritten.
        val config = LogUtils2.getConfig()
        val ownerId = config.ownerId()
        if (!config.isEnabled()) return
        val savedLevel: Int
        val savedOwnerId: Int
        synchronized(config) {
            savedLevel = config.level()
            savedOwnerId = config.ownerId()
        }
        config.setLevel(1)
        config.setOffset(ownerId)
        try {
            LogUtils2.logWithTag("ac_config", *messages)
        } finally {
            synchronized(config) {
                // 仅在配置未被其他调用修改时恢复
                if (config.level() == 1 && config.ownerId() == ownerId) {
                    config.setLevel(savedLevel)
                    config.setOffset(savedOwnerId)
                }
            }
        }
    }

    private suspend fun awaitAdLoadState(
        position: AdDisplayPosition,
        adClient: AdsShowTask,
        cancelableAdJob: CancelableJob
    ): Boolean {
        // SaveSuccess waits for the load state at once; every other position first waits 2000 ms.
        // delay is cancellable, so a destroyed lifecycle ends the wait with an exception that
        // launchAdJob's catch handles.
        val loadState = if (position == AdDisplayPosition.SaveSuccess) {
            adClient.awaitLoadState()
        } else {
            // 除保存成功页外，延迟2s后再获取加载状态
            delay(2000)
            if (cancelableAdJob.isCanceled()) {
                logAdEvent("已经取消")
                return false
            }
            adClient.awaitLoadState()
        }

        // A second check covers a cancel that arrives while awaitLoadState is suspended.
        if (cancelableAdJob.isCanceled()) {
            logAdEvent("已经取消")
            return false
        }

        logAdEvent("loadState: $loadState")
        // Only a load state of 1 leads to a show; any other value is treated as not loaded.
        return loadState == 1
    }
}
