package unnamed

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.util.Locale
import org.litepal.LitePal
import com.ralbenex.codeutils.NetworkUtils

/**
 * Centralized feature flags and runtime capability gates for the application.
 * 
 * Features:
 * - Centralized configuration for app-wide behavior
 * - Lazy-loaded feature availability checks
 * - Build configuration management
 * - CPU blacklist gating for effects
 */
@Suppress("unused")
object AppFeatures {

    const val VERSION_5_7_0 = "5.7.0"
    const val VERSION_5_8_0 = "5.8.0"
    const val VERSION_5_9_0 = "5.9.0"
    const val VERSION_6_0_0 = "6.0.0"
    const val VERSION_6_3_0 = "6.3.0"
    const val VERSION_6_5_0 = "6.5.0"
    const val VERSION_6_6_0 = "6.6.0"
    const val VERSION_6_7_0 = "6.7.0"
    const val VERSION_6_7_1 = VERSION_6_7_0


    var debuggable: Boolean = false

    // region Feature flags
    const val CONSTANT_ONE:Int = 1

    const val CONSTANT_TWELVE:Int = 12

    const val ALT_CONSTANT_TWELVE = 12

    /**
     * Every lazy below is computed once on first read and kept for the process, so later changes
     * to locale, network or settings are not seen. Values reading buildConfig throw if read before
     * init or setBuildConfig. A failed initializer is not cached and runs again on the next read.
     */
    private val lazyIsDebugBuild = lazy { buildConfig.debug }
    private val lazyIsAndroidQOrLater = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q}
    private val lazyIsChinese = lazy { Locale.getDefault().language == Locale.CHINA.language
            && Locale.getDefault().country == Locale.CHINA.country}
    private val lazyIsEnglish = lazy { Locale.getDefault().language == Locale.ENGLISH.language}
    private val lazyIsRussian = lazy { Locale.getDefault().language == "ru"}
    private val lazyIsArabic = lazy { Locale.getDefault().language == "ar"}
    private val lazyIsItalian = lazy { Locale.getDefault().language == Locale.ITALIAN.language}
    private val lazyIsJapanese = lazy { Locale.getDefault().language == Locale.JAPAN.language}
    private val lazyIsWhfEnabled = lazy { NetworkUtils.isConnected()}
    private val lazyIsHuawei = lazy { isManufacturer("huawei")}
    private val lazyIsVivo = lazy { isManufacturer("vivo")}
    private val lazyIsUmeng = lazy { isManufacturer("umeng")}
    private val lazyIsOppo = lazy { isManufacturer("oppo")}
    private val lazyIsFlyme = lazy { isManufacturer("flyme")}
    private val lazyIsGoogle = lazy { isManufacturer("google")}
    private val lazyIsNotDebug = lazy { !isGoogleCached()}
    private val lazyIsXiaomi = lazy { isManufacturer("xiaomi")}
    private val lazyIsSamsung = lazy { isManufacturer("samsung")}
    private val lazyIsQq = lazy { isManufacturer("qq")}
    private val lazyIsHonor = lazy { getDeviceBrand() == "16" || getDeviceBrand() == "honor"}
    private val lazyIsRemovalApp = lazy{isHonorCached() && getBuildConfig().applicationId == "com.lyy.removal"}
    private val lazyIsPremiumAllowed = lazy { isHonorCached() && !isPremiumUser() }
    private val lazyIsDevMode = lazy{isQqCached() || isPremiumUser()}
    /**
     * Falls back to "unknown" both when the meta-data is absent and when reading it throws.
     */
    private val lazyGetChannel = lazy {
        try {
            ManifestMetaData.getMetaData("UMENG_CHANNEL") ?: "unknown"
        } catch (t: Throwable) {
            "unknown"
        }
    }
    private val lazyGetSupportEmail = lazy { if (AppFeatures.isGoogleCached()) "contact@mail.example" else "contact2@mail.example" }
    private val lazyIsNotDebugOrAllowed = lazy { isGoogleCached() || EffectSettings.isAiTextPaintingSwitch() }

    private val lazyIsFaceMosaicAllowed = lazy {
        if (!isGoogleCached()) false
        else isAllowedByBlacklist("FACE_MOSAIC_CPU_BLACKLIST", 4000L)
    }

    private val lazyIsSuperResolutionAllowed = lazy {
        if (!isGoogleCached()) false
        else isAllowedByBlacklist("SUPER_RESOLUTION_CPU_BLACKLIST", 3000L)
    }

    private val lazyIsEffectCpuAllowed = lazy { isAllowedByBlacklist("MODE_EFFECT_CPU_BLACKLIST", 3000L) }
    private val lazyIsEffectCpuBlacklisted = lazy { isGoogleCached() && isAllowedByBlacklist("MODE_EFFECT_CPU_BLACKLIST", 7000L) }
    private val lazyIsTextDetectionAllowed = lazy {
        val list = EffectSettings.getCpuBlacklist("TEXT_DETECTION_CPU_BLACKLIST")
        // The list is only consulted when it has two or more entries. A single entry or a null
        // list means the feature is allowed. The threshold of -1 skips the memory check.
        if (list != null && list.size > 1) isAllowedByBlacklist("TEXT_DETECTION_CPU_BLACKLIST", -1L) else true
    }



    // endregion

    @JvmStatic
    fun isDebugBuildCached() = lazyIsDebugBuild.value

    fun isNotDebugOrAllowed() = lazyIsNotDebugOrAllowed.value

    @JvmStatic
    fun isNotDebugCached() = lazyIsNotDebug.value

    fun isPremiumAllowed() = lazyIsPremiumAllowed.value

    /**
     * Whether the abandon-editing dialog shows its banner ad: not for a VIP, like the other banner dialogs.
     */
    fun isAbandonEnabled() = !VipManager.getInstance().isVip()

    @JvmStatic
    fun isXiaomiCached() = lazyIsXiaomi.value

    @JvmStatic
    fun isSamsungCached() = lazyIsSamsung.value

    @JvmStatic
    fun isQqCached() = lazyIsQq.value

    @JvmStatic
    fun isGoogleCached() = lazyIsGoogle.value

    @JvmStatic
    fun isHuaweiCached() = lazyIsHuawei.value

    @JvmStatic
    fun isVivoCached() = lazyIsVivo.value

    @JvmStatic
    fun isUmengCached() = lazyIsUmeng.value

    @JvmStatic
    fun isOppoCached() = lazyIsOppo.value

    @JvmStatic
    fun isFlymeCached() = lazyIsFlyme.value

    @JvmStatic
    fun isHonorCached() = lazyIsHonor.value

    @JvmStatic
    fun isManufacturer(key: String) = TextUtils.equals(key, getBuildConfig().flavorChannel)

    @JvmStatic
    fun getBuildConfig(): AppBuildConfig {
        return buildConfig
    }

    @JvmStatic
    fun setBuildConfig(buildConfig: AppBuildConfig) {
        this.buildConfig = buildConfig
    }

    /**
     * Reading this before init or setBuildConfig throws UninitializedPropertyAccessException.
     */
    private lateinit var buildConfig: AppBuildConfig

    /**
     * Does nothing, and evaluates neither check nor message, until init has set debuggable to
     * true, so release builds never report from here.
     */
    inline fun checkOrLog(
        check: () -> Boolean,
        message: () -> String
    ) {
        if (!isInitialized()) {
            return
        }
        if (!check()) {
            ErrorReporter4.report(message())
        }
    }

    inline fun logIfFalse(
        condition: Boolean,
        message: () -> String
    ) {
        if (!isInitialized()) return
        if (!condition) ErrorReporter4.report(message())
    }

    /**
     * Stores the build config, initializes LitePal and applies the debug flag.
     */
    @JvmStatic
    fun init(context: Context, buildConfig: AppBuildConfig) {
        // The config must be stored first because the lazy flags and getBuildConfig read it.
        setBuildConfig(buildConfig)
        LitePal.initialize(context)
        LogUtils2.state.enabled = buildConfig.debug
        // Set last, so checkOrLog and logIfFalse stay inactive until the rest of init has run.
        debuggable = buildConfig.debug
    }

    fun isInitialized(): Boolean = AppFeatures.debuggable

    /** The update check found no version newer than the installed one: logged in debug builds. */
    @JvmStatic
    fun onNoUpdate() {
        if (isDebugBuildCached()) {
            LogUtils2.log("test_update", "no update, installed version ${getBuildConfig().versionCode}")
        }
    }

    /**
     * Report an error with context.
     */
    @JvmStatic
    @JvmOverloads
    fun reportException(error: Throwable, message: String? = null) {
        if (isDebugBuildCached()) {
            // Level 2 is set only around these two calls, and afterwards it is set to 0 rather
            // than restored to its earlier value.
            LogUtils2.state.count = 2
            if (message != null) {
                LogUtils2.e2("test_handleException", message, error)
            } else {
                LogUtils2.e2("test_handleException", error)
            }
            LogUtils2.state.count = 0
        } else {
            // Prefers the caller's message, then the throwable's own message, then a fixed text,
            // so Log.e never gets null.
            val msg = message ?: error.message ?: "message is null"
            Log.e("error", msg, error)
            SafeBundleWriter.INSTANCE.logException(error)
        }
    }

    // ========== Feature Check Helpers ==========

    fun isAndroidQOrLater() = lazyIsAndroidQOrLater.value

    fun isFaceMosaicAllowed() = lazyIsFaceMosaicAllowed.value

    fun isEffectCpuAllowed() = lazyIsEffectCpuAllowed.value

    /** Whether the on-device model erase (ModelEffect) may run: the mode effect's CPU gate. */
    fun isFeatureSix() = isEffectCpuAllowed()

    fun isEffectCpuBlacklistedCached() = lazyIsEffectCpuBlacklisted.value

    fun isSuperResolutionAllowed() = lazyIsSuperResolutionAllowed.value

    fun isTextDetectionAllowed() = lazyIsTextDetectionAllowed.value


    /**
     * Returns whether the current device may use the feature guarded by the given CPU blacklist:
     * false when the available memory is at or below the threshold or the hardware name matches
     * a blacklist entry (word matching), true otherwise or on failure.
     */
    fun isAllowedByBlacklist(blacklistKey: String, minMemoryThreshold: Long): Boolean {
        // The returns inside runCatching leave the whole function. Any exception thrown along the
        // way yields true.
        return runCatching {
            // A threshold of zero or below skips the memory check. Otherwise, with a threshold of
            // 3000, an available memory of exactly 3000 already blocks the feature.
            if (minMemoryThreshold > 0L) {
                // Allowed when available memory cannot be determined.
                val availableMemory = MemoryInfo.getAvailableMemory() ?: return true
                if (availableMemory <= minMemoryThreshold) return false
            }

            val blacklist = EffectSettings.getCpuBlacklist(blacklistKey)
            if (blacklist.isNullOrEmpty()) return true

            val hardwareName = getHardwareName()
            if (isBlankString(hardwareName)) return true

            !matchesAnyWordSet(hardwareName, *blacklist.toTypedArray())
        }.getOrDefault(true)
    }

    fun getDeviceBrand(): String = lazyGetChannel.value

    /** Builds for a region other than "china". */
    fun isOverseas(): Boolean = getBuildConfig().flavorRegion != "china"

    /** Builds for the "china" region. */
    fun isDomestic(): Boolean = !isOverseas()

    fun getSupportEmail(): String = lazyGetSupportEmail.value

    fun isWhfEnabledCached() = lazyIsWhfEnabled.value

    @JvmStatic
    fun isChineseCached() = lazyIsChinese.value

    @JvmStatic
    fun isEnglishCached() = lazyIsEnglish.value

    @JvmStatic
    fun isRussianCached() = lazyIsRussian.value

    /** The bundled fonts carry Chinese and Latin glyphs only; other languages keep the system font. */
    @JvmStatic
    fun canUseCustomFonts() = isChineseCached() || isEnglishCached()

    /** Font resources are read natively from Android 8.0 on. */
    @JvmStatic
    fun isCustomFontEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun isArabicCached() = lazyIsArabic.value

    @JvmStatic
    fun isItalianCached() = lazyIsItalian.value

    @JvmStatic
    fun isJapaneseCached() = lazyIsJapanese.value

    fun isPremiumUser() = lazyIsRemovalApp.value

    fun isDevMode() = lazyIsDevMode.value

    fun isNetworkAvailable() = EffectSettings.aiFunctionSwitch

    // Build-variant switches: the tree builds one variant, where they are off (the second variant's
    // "_two" strings replace the subscription rows).
    fun isFeatureTwo() = false

    fun showSubscriptionInfo() = !isFeatureTwo()

    fun useCustomDisclaimer() = false

    fun useLongTimeout() = false

    /** Whether the contact page hides the user id row (a variant switch, off in this variant). */
    @JvmStatic
    fun isUserIdHidden() = false

    /** The user center reads the user and VIP state from the Huawei account helper on Huawei builds. */
    fun isJniEnabled() = isHuaweiCached()

    /** User-center variant switches, off in this variant: the net model hides the app-icon row; the report switch adds the report row and opens purchase records without a login. */
    fun isNetModel() = false

    fun isReportEnabled() = false

    /** The launcher-icon order with the first and third pictures swapped (a variant switch, off in this variant). */
    fun isAltIconOrder() = false

    /** The update notes list the reshape page too (a variant switch, off in this variant). */
    fun isNoteItemsEnabled() = false

    /** The login flow that VipAccountManager runs is the Xiaomi account's auto-login. */
    fun isLoginFlowEnabled() = isXiaomiCached()

    /** About-us variant switches, off in this variant: the second brand's copyright and record number, and the two channels with their own record number. */
    fun isAltBrand() = false

    fun isStandardChannel() = false

    fun isRestrictedChannel() = false

    /** Shows the body tags' first-use tips every time (a variant switch, off in this variant). */
    fun isTipAlwaysShown() = false

    /** Ads stay away for a user who paid (VIP). */
    @JvmStatic
    fun isAdFree() = VipManager.getInstance().isVip()

    /** A debug build forces the pulled ads config to show its ads. */
    @JvmStatic
    fun isAdTestMode() = isDebugBuildCached()

    /** Whether a rewarded ad counts as available only when its platform preloads (a variant switch, off in this variant). */
    @JvmStatic
    fun isPreloadRequired() = false

}
