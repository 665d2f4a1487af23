/*
 * Stores app settings in the MMKV instance with ID "app": feature switches, per-feature free-use
 * counts, unlock strategies, ad and retention tuning, subscription page switches, URLs and
 * questionnaire data. Most values are delegated properties bound to a key constant and a default
 * through GenericDelegate, intProperty or booleanProperty. aiFunctionSwitch instead keeps an
 * in-memory copy loaded once when the object initializes. Structured values such as CPU
 * blacklists, country codes, purchase lists and questionnaires are saved as Gson JSON strings and
 * parsed on read, and a parse failure becomes null, a fallback list or an empty list. Erase server
 * URLs are encrypted with UrlCrypto before storage, and the first splash mode lives in a
 * DefaultedProperty that also feeds an RxJava Observable.
 */
package unnamed

import com.ralbenex.commont.utils.disposition.QuestionnaireBean
import com.ralbenex.commont.utils.disposition.VipQuestionnaire
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import io.reactivex.rxjava3.core.Observable
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.properties.ReadWriteProperty
import unnamed.PreferenceDelegates.GenericDelegate

/**
 * 基于 MMKV("app") 的应用配置存储：功能开关、各功能免费次数、订阅与留存配置等。
 */
object EffectSettings : PreferenceStore {
    /**
     * Keys are public so other code can reach the same MMKV entries; changing a string value here
     * leaves data stored under the old key unreadable through this object.
     */
    const val MODE_EFFECT_CPU_BLACKLIST_KEY: String = "MODE_EFFECT_CPU_BLACKLIST"
    const val AI_FUNCTION_SWITCH_KEY: String = "AI_FUNCTION_SWITCH"
    const val TEXT_DETECTION_CPU_BLACKLIST_KEY: String = "TEXT_DETECTION_CPU_BLACKLIST"
    const val ONLY_WIFI_KEY: String = "ONLY_WIFI"
    const val AI_TEXT_PAINTING_SWITCH_KEY: String = "AI_TEXT_PAINTING_SWITCH"
    const val LAMA_MODE_EFFECT_CPU_BLACKLIST_KEY: String = "LAMA_MODE_EFFECT_CPU_BLACKLIST"
    const val FACE_MOSAIC_CPU_BLACKLIST_KEY: String = "FACE_MOSAIC_CPU_BLACKLIST"
    const val FACE_MOSAIC_MILD_KEY: String = "FACE_MOSAIC_MILD"
    const val FACE_MOSAIC_SEVERE_KEY: String = "FACE_MOSAIC_SEVERE"
    const val BACK_RETAIN_PROBABILITY_KEY: String = "BACK_RETAIN_PROBABILITY"
    const val BACK_RETAIN_MAX_FREQUENCY_KEY: String = "BACK_RETAIN_MAX_FREQUENCY"
    const val VIP_SPECIAL_OFFER_RETAIN_PROBABILITY_KEY: String = "VIP_SPECIAL_OFFER_RETAIN_PROBABILITY"
    const val VIP_SPECIAL_OFFER_RETAIN_MAX_FREQUENCY_KEY: String = "VIP_SPECIAL_OFFER_RETAIN_MAX_FREQUENCY"
    const val SPLASH_SPECIAL_OFFER_RETAIN_PROBABILITY_KEY: String = "SPLASH_SPECIAL_OFFER_RETAIN_PROBABILITY"
    const val SPLASH_SPECIAL_OFFER_RETAIN_MAX_FREQUENCY_KEY: String = "SPLASH_SPECIAL_OFFER_RETAIN_MAX_FREQUENCY"
    const val SHARE_UNLOCK_MAX_TIMES_KEY: String = "SHARE_UNLOCK_MAX_TIMES"
    const val BLACK_WHITE_PHOTO_COLORING_KEY: String = "BLACK_WHITE_PHOTO_COLORING"
    /**
     * Unlike most keys this one is camelCase; the exact string must be kept for existing stored
     * purchase data to be found.
     */
    const val LAMA_V2_PURCHASE_NUM_KEY: String = "lamaV2purchaseNum"
    const val SHARPNESS_REPAIR_KEY: String = "SHARPNESS_REPAIR"
    const val ONE_CLICK_MATTING_KEY: String = "ONE_CLICK_MATTING"
    const val AI_PAINTING_KEY: String = "AI_PAINTING"
    const val DELETE_OBJECT_KEY: String = "DELETE_OBJECT"
    const val AI_EXTENSION_KEY: String = "AI_EXTENSION"
    const val IMAGE_ENLARGEMENT_KEY: String = "IMAGE_ENLARGEMENT"
    const val FACE_COLORIZE_KEY: String = "FACE_COLORIZE"
    const val WATERMARK_KEY: String = "WATERMARK"
    const val WATERMARK_UNLOCK_STRATEGY_KEY: String = "WATERMARK_UNLOCK_STRATEGY"
    const val BING_SEARCH_UNLOCK_STRATEGY_KEY: String = "BING_SEARCH_UNLOCK_STRATEGY"
    const val BACKGROUND_SEARCH_UNLOCK_STRATEGY_KEY: String = "BACKGROUND_SEARCH_UNLOCK_STRATEGY"
    const val PAINTING_URL_KEY: String = "PAINTING_URL"
    const val PAINTING_IMAGE_URL_KEY: String = "PAINTING_IMAGE_URL"
    const val QUESTIONNAIRE_KEY: String = "QUESTIONNAIRE"
    const val GALLERY_JUMP_SUBSCRIPTION_KEY: String = "GALLERY_JUMP_SUBSCRIPTION"
    const val GALLERY_JUMP_SUBSCRIPTION_COUNTRY_CODES_KEY: String = "GALLERY_JUMP_SUBSCRIPTION_COUNTRY_CODES"
    const val SEARCH_ENGINE_ROLLBACK_KEY: String = "SEARCH_ENGINE_ROLLBACK"
    const val QUESTIONNAIRE_CONFIG_VIP_KEY: String = "questionnaire_config_vip"
    const val ERASE_EFFECT_SERVER_CONFIG_ZH_KEY: String = "ERASE_EFFECT_SERVER_CONFIG_ZH"
    const val OFFICIAL_WEBSITE_URL_KEY: String = "OFFICIAL_WEBSITE_URL"

    const val ERASE_EFFECT_SERVER_CONFIG_EN_KEY: String = "ERASE_EFFECT_SERVER_CONFIG_EN"
    const val RALBENEX_EFFECT_MODE_KEY: String = "RALBENEX_EFFECT_MODE"
    const val SUPER_RESOLUTION_CPU_BLACKLIST_KEY: String = "SUPER_RESOLUTION_CPU_BLACKLIST"
    const val REVIEW_APP_SWITCH_KEY: String = "REVIEW_APP_SWITCH"
    const val FACE_MOSAIC_KEY: String = "FACE_MOSAIC"
    const val FIRST_SPLASH_MODE_KEY: String = "FIRST_SPLASH_MODE"
    const val IS_PAY_VIP_KEY: String = "IS_PAY_VIP"
    const val FIRST_STARE_UP_KEY: String = "FIRST_STARE_UP"
    const val FIRST_AI_KEY: String = "FIRST_AI"
    const val NUMBER_OF_LAUNCHES_KEY: String = "NUMBER_OF_LAUNCHES"
    const val FIRST_HINT_KEY: String = "FIRST_HINT"
    const val ALBUM_AD_SWITCH_KEY: String = "ALBUM_AD_SWITCH"
    const val ALBUM_AD_FREQUENCY_KEY: String = "ALBUM_AD_FREQUENCY"
    const val YEAR_SUBSCRIPTION_50_OFF_SWITCH_KEY: String = "YEAR_SUBSCRIPTION_50_OFF_SWITCH"
    const val RESOLUTION_ENHANCE_TIP_KEY: String = "ResolutionEnhanceTip"
    const val IS_FIRST_CRATE_ALBUM_ADAPTER_KEY: String = "IS_FIRST_CRATE_ALBUM_ADAPTER"
    const val BEAUTY_CAMERA_HD_SAVE_KEY: String = "BEAUTY_CAMERA_HD_SAVE"
    const val BEAUTY_CAMERA_REMOVE_WATERMARK_KEY: String = "BEAUTY_CAMERA_REMOVE_WATERMARK"
    const val AI_DELETE_AVAILABLE_COUNTS_KEY: String = "AI_DELETE_AVAILABLE_COUNTS"
    /**
     * The stored string contains a double underscore; the constant must keep it exactly or
     * previously saved counts read back as the default 0.
     */
    const val AI_DELETE_TWO_AVAILABLE_COUNTS_KEY: String = "AI_DELETE__TWO_AVAILABLE_COUNTS"
    const val AI_HAIR_ONE_KEY_POP_TIP_KEY: String = "AI_HAIR_ONE_KEY_POP_TIP"
    const val AI_LOAD_BACK_TIP_TIMES_KEY: String = "AI_LOAD_BACK_TIP_TIMES"
    const val AI_HAIR_CUSTOM_COLOR_INDEXS_KEY: String = "AI_HAIR_CUSTOM_COLOR_INDEXS"
    const val AI_HAIR_CUSTOM_HAIRSTYLE_INDEX_KEY: String = "AI_HAIR_CUSTOM_HAIRSTYLE_INDEX"
    const val AI_HAIR_CUSTOM_HAS_FRINGE_KEY: String = "AI_HAIR_CUSTOM_HAS_FRINGE"
    const val NEW_OPEN_SCREEN_SUBSCRIPTION_PAGE_KEY: String = "NEW_OPEN_SCREEN_SUBSCRIPTION_PAGE"
    const val OPEN_SCREEN_SUBSCRIPTION_PAGE_SWITCH_KEY: String = "OPEN_SCREEN_SUBSCRIPTION_PAGE_SWITCH"
    const val SAVE_SCREEN_SUBSCRIPTION_PAGE_SWITCH_KEY: String = "SAVE_SCREEN_SUBSCRIPTION_PAGE_SWITCH"
    const val DEFAULT_PRODUCT_TYPE_KEY: String = "DEFAULT_PRODUCT_TYPE"
    const val GUIDE_DEFAULT_PRODUCT_TYPE_KEY: String = "GUIDE_DEFAULT_PRODUCT_TYPE"
    const val MAIN_AI_ENTER_KEY: String = "MAIN_AI_ENTER"
    const val FREE_TRIAL_KEY: String = "FREE_TRIAL"
    const val SUBSCRIBE_POP_UP_SWITCH_KEY: String = "SUBSCRIBE_POP_UP_SWITCH"
    const val PICUB_ERASE_SWITCH_KEY: String = "PICUB_ERASE_SWITCH"
    const val QUESTIONNAIRE_ID_KEY: String = "QUESTIONNAIRE_ID"
    const val AI_EFFECT_TWO_SWITCH_KEY: String = "AI_EFFECT_TWO_SWITCH"
    const val SHOW_OS_AD_AFTER_NUMBER_OF_LAUNCHES_KEY: String = "SHOW_OS_AD_AFTER_NUMBER_OF_LAUNCHES"
    const val SHOW_OS_AD_AFTER_SCREEN_TIME_KEY: String = "SHOW_OS_AD_AFTER_SCREEN_TIME"
    const val LAMA_OPEN_KEY: String = "LAMA_OPEN"
    const val PK_LAMA_OPEN_KEY: String = "PK_LAMA_OPEN"

    /**
     * Object properties initialize top to bottom, so this must stay above every delegate and
     * initializer that receives mmkv; moved lower, they would capture null during object
     * initialization.
     */
    override val mmkv: MMKV = MMKV.mmkvWithID("app")

    /**
     * Created as an empty LinkedHashMap on first access through getProperties and kept for the
     * object's lifetime, so any entries added later keep insertion order.
     */
    private val converters: Map<String, DefaultedProperty<*>> by lazy {
        LinkedHashMap()
    }

    /**
     * Built on the first getBooleanState call and reused afterwards; both this and intFlow wrap
     * the same mmkv instance that the delegates below use.
     */
    private val boolFlow: MmkvBooleanStore by lazy {
        MmkvBooleanStore(mmkv)
    }

    private val intFlow: IntPrefFlowSource by lazy {
        IntPrefFlowSource(mmkv)
    }

    /**
     * These interface accessors hand out the lazily built wrappers and the properties map, and
     * calling them is what triggers the lazy creation.
     */
    override fun getIntegerState(): StateFlowBox<Int> = intFlow
    override fun getBooleanState(): StateFlowBox<Boolean> = boolFlow
    override fun getProperties(): Map<String, DefaultedProperty<*>> = converters

    /**
     * Each GenericDelegate property is bound to one key constant, a defaultValue and the boxed
     * class (javaObjectType) of its Kotlin type.
     */
    var isOnlyWifi: Boolean by GenericDelegate(mmkv, ONLY_WIFI_KEY, defaultValue = false, valueType = Boolean::class.javaObjectType)

    var shareUnlockMaxTimes: Int by GenericDelegate(
        mmkv,
        SHARE_UNLOCK_MAX_TIMES_KEY,
        defaultValue = 1,
        valueType = Int::class.javaObjectType
    )
    /**
     * For these free-use counts, a caller's count -= 1 expands to a separate get and set through
     * the delegate, so two threads decrementing at once are not one atomic step.
     */
    var blackWhitePhotoColoringFreeCount: Int by GenericDelegate(
        mmkv,
        BLACK_WHITE_PHOTO_COLORING_KEY,
        defaultValue = 5,
        valueType = Int::class.javaObjectType
    )
    var sharpnessRepairFreeCount: Int by GenericDelegate(
        mmkv,
        SHARPNESS_REPAIR_KEY,
        defaultValue = 1,
        valueType = Int::class.javaObjectType
    )
    var oneClickMattingFreeCount: Int by GenericDelegate(
        mmkv,
        ONE_CLICK_MATTING_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )
    var aiPaintingFreeCount: Int by GenericDelegate(
        mmkv,
        AI_PAINTING_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )
    var deleteObjectFreeCount: Int by GenericDelegate(
        mmkv,
        DELETE_OBJECT_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )
    var aiExtensionFreeCount: Int by GenericDelegate(
        mmkv,
        AI_EXTENSION_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )
    var imageEnlargementFreeCount: Int by GenericDelegate(
        mmkv,
        IMAGE_ENLARGEMENT_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )
    /**
     * These use intProperty with only a key and default, instead of constructing GenericDelegate
     * with mmkv and a value type directly.
     */
    var watermarkFreeCount: Int by intProperty(WATERMARK_KEY, defaultValue = 3)
    var faceMosaicFreeMildCount: Int by intProperty(FACE_MOSAIC_MILD_KEY, defaultValue = 3)
    var faceMosaicFreeSevereCount: Int by intProperty(FACE_MOSAIC_SEVERE_KEY, defaultValue = 3)
    var faceColorizeFreeCount: Int by intProperty(FACE_COLORIZE_KEY, defaultValue = 3)
    /**
     * Strategy codes are plain Ints with defaults 2, 3 and 1; nothing in this object checks them
     * against a range.
     */
    var watermarkStrategyType: Int by intProperty(WATERMARK_UNLOCK_STRATEGY_KEY, defaultValue = 2)
    var bingSearchUnlockStrategy: Int by intProperty(BING_SEARCH_UNLOCK_STRATEGY_KEY, defaultValue = 3)
    var backgroundSearchUnlockStrategy: Int by intProperty(BACKGROUND_SEARCH_UNLOCK_STRATEGY_KEY, defaultValue = 1)
    /**
     * The default string is kept verbatim, and this object passes it through without transforming
     * it, unlike the erase server URLs that go through UrlCrypto.
     */
    var aiPaintingUrl: String by GenericDelegate(
        mmkv,
        PAINTING_URL_KEY,
        defaultValue = "AxobExhVWls7DQoYcVAaBgMOHAMGBRxbFzAMSklvC0NOFBkBDAYYHA==",
        valueType = String::class.java
    )
    var aiPaintingImgUrl: String by GenericDelegate(
        mmkv,
        PAINTING_IMAGE_URL_KEY,
        defaultValue = "AxobExhVWls7DQoYcVAaBgMOHAMGBRxbFzAMSklvC0NOFBkBDAYYHDwZOA==",
        valueType = String::class.java
    )
    var mainAIEntry: Boolean by GenericDelegate(
        mmkv,
        MAIN_AI_ENTER_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )
    var freeTrial: Boolean by GenericDelegate(
        mmkv,
        FREE_TRIAL_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    //--------------------------------广-告-------------------------------------
    @Deprecated("广告库支持这个功能了")
    var osAdNumberLaunches: Int by GenericDelegate(
        mmkv,
        SHOW_OS_AD_AFTER_NUMBER_OF_LAUNCHES_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )
    /**
     * The screen-time threshold defaults to 5 and, unlike the launch count above, is not marked
     * deprecated.
     */
    var osAdScreenTime: Int by GenericDelegate(
        mmkv,
        SHOW_OS_AD_AFTER_SCREEN_TIME_KEY,
        defaultValue = 5,
        valueType = Int::class.javaObjectType
    )
    @Deprecated("")
    var albumAdSwitch: Boolean by GenericDelegate(
        mmkv,
        ALBUM_AD_SWITCH_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )
    @Deprecated("")
    var albumAdFrequency: Int by GenericDelegate(
        mmkv,
        ALBUM_AD_FREQUENCY_KEY,
        defaultValue = 5,
        valueType = Int::class.javaObjectType
    )

    /** AI 功能总开关，内存中缓存，写入时同步到 MMKV。 */
    var aiFunctionSwitch: Boolean = mmkv.getBoolean(AI_FUNCTION_SWITCH_KEY, isSupportedDevice())
        set(value) {
            // The cached copy is updated first. The getter only returns this field, so a write
            // made directly through mmkv to AI_FUNCTION_SWITCH_KEY is not seen until the object
            // initializes again in a new process.
            field = value
            // Persisting means the next initialization reads the stored value instead of the
            // isSupportedDevice() default, e.g. a stored false stays false on a supported device.
            mmkv.putBoolean(AI_FUNCTION_SWITCH_KEY, value)
        }

    var reviewAppSwitch: Boolean by GenericDelegate(
        mmkv,
        REVIEW_APP_SWITCH_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    @Deprecated("这个开屏订阅页一直未使用，现在不起作用，可以考虑删除")
    var isUseNewOpenScreenSubscriptionPage: Boolean by GenericDelegate(
        mmkv,
        NEW_OPEN_SCREEN_SUBSCRIPTION_PAGE_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * Defaults to true, so the open-screen subscription page switch is on until a false is stored.
     */
    var isSwitchOpenScreenSubscriptionPage: Boolean by GenericDelegate(
        mmkv,
        OPEN_SCREEN_SUBSCRIPTION_PAGE_SWITCH_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * booleanProperty with default false; same key-plus-default pattern as intProperty.
     */
    var isSwitchSaveScreenSubscriptionPage: Boolean by booleanProperty(SAVE_SCREEN_SUBSCRIPTION_PAGE_SWITCH_KEY, false)

    //--------------------------------保-留-------------------------------------
    //保留概率
    var backRetainProbability: Int by intProperty(BACK_RETAIN_PROBABILITY_KEY, defaultValue = 50)

    //出现的最大频次
    var backRetainMaxFrequency: Int by intProperty(BACK_RETAIN_MAX_FREQUENCY_KEY, defaultValue = 3)

    //保留概率
    var vipSpecialOfferRetainProbability: Int by intProperty(VIP_SPECIAL_OFFER_RETAIN_PROBABILITY_KEY, defaultValue = 50)

    //出现的最大频次
    var vipSpecialOfferRetainMaxFrequency: Int by intProperty(VIP_SPECIAL_OFFER_RETAIN_MAX_FREQUENCY_KEY, defaultValue = 3)

    /**
     * Mirrors the back and VIP retain pairs: probability default 50 and maximum frequency default
     * 3, each under its own key.
     */
    var splashSpecialOfferRetainProbability: Int by intProperty(SPLASH_SPECIAL_OFFER_RETAIN_PROBABILITY_KEY, defaultValue = 50)

    //出现的最大频次
    var splashSpecialOfferRetainMaxFrequency: Int by intProperty(SPLASH_SPECIAL_OFFER_RETAIN_MAX_FREQUENCY_KEY, defaultValue = 3)

    var isOpenSubscribePopUp: Boolean by GenericDelegate(
        mmkv,
        SUBSCRIBE_POP_UP_SWITCH_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    //开关   默认开启
    var isYearSubscriptionOff50Switch: Boolean by PreferenceDelegates.booleanDelegate(
        mmkv,
        YEAR_SUBSCRIPTION_50_OFF_SWITCH_KEY,
        true
    )

    //开关   默认false
    var isOpenPicubErase: Boolean by GenericDelegate(
        mmkv,
        PICUB_ERASE_SWITCH_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    var isOpenAiEffectTwo: Boolean by GenericDelegate(
        mmkv,
        AI_EFFECT_TWO_SWITCH_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    @JvmStatic
    var isPayVip: Boolean by GenericDelegate(
        mmkv,
        IS_PAY_VIP_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * These first-time markers default to true, and a false stored by the caller stays false
     * across launches.
     */
    var isFirstStareUp: Boolean by GenericDelegate(
        mmkv,
        FIRST_STARE_UP_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * Starts at 0; an increment is a read followed by a separate write through the delegate.
     */
    var numberOfLaunches: Int by GenericDelegate(
        mmkv,
        NUMBER_OF_LAUNCHES_KEY,
        defaultValue = 0,
        valueType = Int::class.javaObjectType
    )

    var isFirstAI: Boolean by GenericDelegate(
        mmkv,
        FIRST_AI_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * Holds an Int despite its is-prefix; default 0.
     */
    var isHintDisplayEnough: Int by GenericDelegate(
        mmkv,
        FIRST_HINT_KEY,
        defaultValue = 0,
        valueType = Int::class.javaObjectType
    )

    // 是否显示Resolution Enhance 提示
    var isShowResolutionEnhanceTip: Boolean by GenericDelegate(
        mmkv,
        RESOLUTION_ENHANCE_TIP_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    var isFirstCrateAlbumAdapter: Boolean by GenericDelegate(
        mmkv,
        IS_FIRST_CRATE_ALBUM_ADAPTER_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * The key is a literal rather than a constant above; renaming it would hide values already
     * stored under "NoShowOs".
     */
    var isNoShowOs: Boolean by GenericDelegate(
        mmkv,
        "NoShowOs",
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * Available counts default to 0, unlike most free counts above, which default to 3 or 5.
     */
    var aiDeleteAvailableCounts: Int by GenericDelegate(
        mmkv,
        AI_DELETE_AVAILABLE_COUNTS_KEY,
        defaultValue = 0,
        valueType = Int::class.javaObjectType
    )

    var aiDeleteTwoAvailableCounts: Int by GenericDelegate(
        mmkv,
        AI_DELETE_TWO_AVAILABLE_COUNTS_KEY,
        defaultValue = 0,
        valueType = Int::class.javaObjectType
    )
    /**
     * Tip flags default to true and stay on until false is stored.
     */
    var isShowAiHairOneKeyPopTip: Boolean by GenericDelegate(
        mmkv,
        AI_HAIR_ONE_KEY_POP_TIP_KEY,
        defaultValue = true,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * Default 3; stored as an Int so the count survives restarts.
     */
    var aiLoadBackTipTimes: Int by GenericDelegate(
        mmkv,
        AI_LOAD_BACK_TIP_TIMES_KEY,
        defaultValue = 3,
        valueType = Int::class.javaObjectType
    )

    // ai换发自定义 发型和发色缓存
    var aiHairCustomHairstyleIndex: Int by GenericDelegate(
        mmkv,
        AI_HAIR_CUSTOM_HAIRSTYLE_INDEX_KEY,
        defaultValue = 0,
        valueType = Int::class.javaObjectType
    )
    /**
     * The hairstyle index defaults to 0 and the fringe flag to false; the color indexes are kept
     * separately as JSON through setAiHairCustomColorIndexes.
     */
    var aiHairCustomHasFringe: Boolean by GenericDelegate(
        mmkv,
        AI_HAIR_CUSTOM_HAS_FRINGE_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )
    /**
     * Both product-type settings default to -1 when nothing is stored.
     */
    var defaultProductType: Int by intProperty(DEFAULT_PRODUCT_TYPE_KEY, defaultValue = -1)

    var guideDefaultProductType: Int by intProperty(GUIDE_DEFAULT_PRODUCT_TYPE_KEY, defaultValue = -1)

    var isGalleryJumpSubscription: Boolean by GenericDelegate(
        mmkv,
        GALLERY_JUMP_SUBSCRIPTION_KEY,
        defaultValue = false,
        valueType = Boolean::class.javaObjectType
    )

    /**
     * Single-entry list created on first use. getCpuBlacklist merges it into the text-detection
     * blacklist and returns it alone when that blacklist is missing, empty or unparsable.
     */
    val supportedChipModels: List<String> by lazy { listOf("Samsung EXYNOS850") }

    /**
     * A DefaultedProperty<Int> built during object initialization from this object, the
     * FIRST_SPLASH_MODE key and default 3; the splash getter, setter and observer below all go
     * through it.
     */
    private val firstSplashMode: DefaultedProperty<Int> =
        FlowStateFactory.createState(
            this,
            FIRST_SPLASH_MODE_KEY,
            3,
            writeEnabled = false,
            cacheInFlow = false
        )

    var allowSearchEngineFailedRollback: Boolean by booleanProperty(SEARCH_ENGINE_ROLLBACK_KEY, false)

    /**
     * SOURCE retention keeps this marker out of runtime reflection, so only readers of the source
     * can see it.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LegacyApi

    fun isSupportedDevice(): Boolean {
        // The brand comparison is exact and case-sensitive: "honor" returns false, while "Honor"
        // would return true.
        val deviceBrand = AppFeatures.getDeviceBrand()
        return deviceBrand != "16" && deviceBrand != "honor"
    }

    /**
     * Reified T lets a caller write by mmkvProperty<String>(key) and have T::class.java passed as
     * the value type; default may be left null.
     */
    inline fun <reified T : Any> mmkvProperty(key: String, default: T? = null): ReadWriteProperty<Any, T> =
        GenericDelegate(mmkv, key, default, T::class.java)

    /**
     * 读取 CPU 黑名单；TEXT_DETECTION 黑名单会并入 [supportedChipModels]，为空时直接返回它。
     */
    fun getCpuBlacklist(key: String): List<String>? {
        // runCatching covers both the read and the Gson parse, so malformed JSON yields null here
        // rather than an exception.
        val value = runCatching {
            val json = mmkv.getString(key, null)
            // An empty stored string is treated like a missing key.
            if (!json.isNullOrEmpty()) {
                @Suppress("UNCHECKED_CAST")
                GsonHolder.gson.fromJson(
                    json,
                    TypeToken.getParameterized(List::class.java, String::class.java)
                ) as List<String>?
            } else {
                null
            }
        }.mapCatching { list ->
            if (key == TEXT_DETECTION_CPU_BLACKLIST_KEY) {
                // The merge keeps first-seen order and drops duplicates: stored ["A"] becomes
                // ["A", "Samsung EXYNOS850"], and ["A", "Samsung EXYNOS850"] stays unchanged.
                list?.toMutableSet()?.apply { addAll(supportedChipModels) }?.toList()
            } else {
                list
            }
        }.getOrNull()
        // Only the text-detection key falls back: a missing, empty or unparsable value returns
        // supportedChipModels, while other keys return null or an empty list as parsed.
        return if (value.isNullOrEmpty() && key == TEXT_DETECTION_CPU_BLACKLIST_KEY) supportedChipModels else value
    }

    fun putCachedString(key: String, value: String?) {
        // Stores the string as given, with no JSON encoding or encryption.
        mmkv.putString(key, value)
    }

    fun putCachedStringList(key: String, values: List<String>?) {
        try {
            // An exception from serialization is swallowed, leaving the previous value under key.
            mmkv.putString(key, GsonHolder.toJson(values))
        } catch (exception: Exception) {
        }
    }

    /**
     * 仅接受 http(s) 地址：补齐末尾 '/' 后加密；其他输入返回 null。
     */
    fun normalizeServerUrl(url: String?): String? {
        var encrypted: String? = null
        if (!url.isNullOrEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            val withSlash = if (url.last() != '/') "$url/" else url
            // getEraseEffectServerConfig decrypts with the same key string; changing one without
            // the other makes stored values unreadable.
            encrypted = UrlCrypto.encrypt(withSlash, "PictureInference")
        }
        return encrypted
    }

    /**
     * 地址经 [normalizeServerUrl] 规范化并加密后保存。
     */
    fun setEraseEffectServerConfig(baseUrlZh: String?, baseUrlEn: String?) {
        // Both languages are written on every call, so a null or non-http argument hands the null
        // result of normalizeServerUrl to putString for that key.
        mmkv.putString(ERASE_EFFECT_SERVER_CONFIG_ZH_KEY, normalizeServerUrl(baseUrlZh))
        mmkv.putString(ERASE_EFFECT_SERVER_CONFIG_EN_KEY, normalizeServerUrl(baseUrlEn))
    }

    /**
     * 按语言读取并解密。
     */
    fun getEraseEffectServerConfig(isZh: Boolean): String? {
        val key = if (isZh) ERASE_EFFECT_SERVER_CONFIG_ZH_KEY else ERASE_EFFECT_SERVER_CONFIG_EN_KEY
        // A missing key returns null without calling decrypt.
        val raw = mmkv.getString(key, null) ?: return null
        return UrlCrypto.decrypt(raw, "PictureInference")
    }

    /**
     * 值直存，不加密。
     */
    fun setOfficialWebsiteUrl(zh: String?, en: String?) {
        // Keys are the base key plus _zh or _en, e.g. OFFICIAL_WEBSITE_URL_zh.
        mmkv.putString("${OFFICIAL_WEBSITE_URL_KEY}_zh", zh)
        mmkv.putString("${OFFICIAL_WEBSITE_URL_KEY}_en", en)
    }

    /**
     * The language choice comes from AppFeatures.isChineseCached(), and there is no fallback to
     * the other language when the chosen key is empty.
     */
    fun getOfficialWebsiteUrl(): String? = if (AppFeatures.isChineseCached()) {
        mmkv.getString("${OFFICIAL_WEBSITE_URL_KEY}_zh", null)
    } else {
        mmkv.getString("${OFFICIAL_WEBSITE_URL_KEY}_en", null)
    }

    suspend fun clearOfficialWebsiteUrl() {
        // Removes both language variants, so getOfficialWebsiteUrl returns null for either
        // language afterwards.
        mmkv.remove("${OFFICIAL_WEBSITE_URL_KEY}_zh")
        mmkv.remove("${OFFICIAL_WEBSITE_URL_KEY}_en")
    }

    fun setRalbeNexEffectMode(mode: Long) {
        // Only 1 and 2 are stored, because until excludes 3; 0, 3 or any other value is ignored
        // and the previous mode stays.
        if (mode in 1L until 3L) {
            mmkv.putInt(RALBENEX_EFFECT_MODE_KEY, mode.toInt())
        }
    }

    /**
     * Returns 1 when nothing has been stored.
     */
    fun getRalbeNexEffectMode(): Int =
        mmkv.getInt(
            RALBENEX_EFFECT_MODE_KEY,
            1
        )

    fun setBeautyCameraRemoveWatermark(enabled: Boolean) {
        mmkv.putBoolean(BEAUTY_CAMERA_REMOVE_WATERMARK_KEY, enabled)
    }

    /**
     * 非 VIP 恒为 false；VIP 读取存储值，未存值时为 true。
     */
    fun isBeautyCameraRemoveWatermark(): Boolean {
        val isVip = (VipManager.getInstance().isVip())
        if (!isVip) return false
        // The setter does not check VIP status, so a value stored at any time is kept and takes
        // effect whenever isVip() is true.
        return mmkv.getBoolean(BEAUTY_CAMERA_REMOVE_WATERMARK_KEY, isVip)
    }

    /**
     * 非 VIP 恒为 false；VIP 读取存储值，未存值时为 true。
     */
    fun isBeautyCameraHdSave(): Boolean {
        val isVip = (VipManager.getInstance().isVip())
        if (!isVip) return false
        // HD save follows the same rule: setBeautyCameraHdSave stores regardless of VIP status,
        // and the stored value only applies while isVip() is true.
        return mmkv.getBoolean(BEAUTY_CAMERA_HD_SAVE_KEY, isVip)
    }

    fun setBeautyCameraHdSave(enabled: Boolean) {
        mmkv.putBoolean(BEAUTY_CAMERA_HD_SAVE_KEY, enabled)
    }

    fun setAiTextPaintingSwitch(value: Boolean) {
        mmkv.putBoolean(AI_TEXT_PAINTING_SWITCH_KEY, value)
    }

    /**
     * The default is re-evaluated on every read while nothing is stored. Once a value is written,
     * isHonorCached() no longer matters.
     */
    fun isAiTextPaintingSwitch(): Boolean =
        mmkv.getBoolean(
            AI_TEXT_PAINTING_SWITCH_KEY,
            !AppFeatures.isHonorCached()
        )

    /** Remote switches of the lama erase services. */
    fun setLamaOpen(open: Boolean) {
        mmkv.encode(LAMA_OPEN_KEY, open)
    }

    fun setPkLamaOpen(open: Boolean) {
        mmkv.encode(PK_LAMA_OPEN_KEY, open)
    }

    fun setLamaPurchaseNum(num: String?) {
        // Stores the raw string; setLamaPurchaseList routes its JSON through here, so both share
        // one key.
        mmkv.putString(LAMA_V2_PURCHASE_NUM_KEY, num)
    }

    fun setLamaPurchaseList(purchaseList: List<Int>) {
        // Serializes with an explicit List<Integer> type, e.g. [1, 3] becomes the JSON text [1,3].
        setLamaPurchaseNum(GsonHolder.toJsonWithType(purchaseList, GsonHolder.listTypeOf(Int::class.javaObjectType)))
    }

    fun getLamaPurchaseList(): List<Int>? {
        // A missing key returns null, and unparsable JSON also returns null through runCatching.
        val json = mmkv.getString(LAMA_V2_PURCHASE_NUM_KEY, null) ?: return null
        return runCatching {
            GsonHolder.fromJsonWithType<List<Int>>(
                json,
                GsonHolder.listTypeOf(Int::class.javaObjectType)
            )
        }.getOrNull()
    }

    fun setFirstSplashMode(mode: Int) {
        // The input is first mapped by SplashLaunchConfig.getModeCode, so getFirstSplashMode
        // returns that code rather than the value passed in.
        val lastMode = SplashLaunchConfig.INSTANCE.getModeCode(mode)
        firstSplashMode.value = lastMode
    }

    /**
     * Returns firstSplashMode.value; the default given when it was created is 3.
     */
    fun getFirstSplashMode(): Int = firstSplashMode.value

    /**
     * Each emitted mode code becomes a SplashMode through IntToLongConverter, which looks up its
     * time with SplashLaunchConfig.getModeTime.
     */
    fun observeFirstSplashMode(): Observable<SplashMode> =
        firstSplashMode.observable
            .map(IntToLongConverter(SplashLaunchConfig.INSTANCE))

    /**
     * 空列表时删除该 key，否则以 JSON 保存。
     */
    fun setAiHairCustomColorIndexes(colorIndexes: List<Int>) {
        // Removing instead of storing [] means a cleared list reads back as the default [6, 9],
        // not as empty, so an empty selection cannot be persisted.
        if (colorIndexes.isEmpty()) {
            mmkv.remove(AI_HAIR_CUSTOM_COLOR_INDEXS_KEY)
            return
        }
        mmkv.putString(AI_HAIR_CUSTOM_COLOR_INDEXS_KEY, GsonHolder.toJson(colorIndexes))
    }

    /**
     * 未存值时返回 [6, 9]；解析失败时返回空列表（调试模式下抛出异常）。
     */
    fun getAiHairCustomColorIndexes(): List<Int> {
        val json = mmkv.getString(AI_HAIR_CUSTOM_COLOR_INDEXS_KEY, null)
        if (json.isNullOrEmpty()) return listOf(6, 9)
        return try {
            // The JSON text null parses to null and is mapped to an empty list.
            GsonHolder.fromJsonWithType(
                json,
                GsonHolder.listTypeOf(Int::class.javaObjectType)
            ) ?: emptyList()
        } catch (exception: Exception) {
            if (AppFeatures.isDebugBuildCached()) {
                throw exception
            }
            emptyList()
        }
    }

    /**
     * The id is written before VipQuestionnaire.recordDefaultFillTime() runs, so the default fill
     * time restarts with the new id already in storage.
     */
    fun setQuestionnaireId(id: String?) {
        mmkv.putString(QUESTIONNAIRE_ID_KEY, id)
        VipQuestionnaire.recordDefaultFillTime()
    }

    fun getQuestionnaireId(): String? = mmkv.getString(QUESTIONNAIRE_ID_KEY, null)

    fun setQuestionnaire(result: String) {
        // Stores the text as given; getQuestionnaire later parses it as QuestionnaireBean JSON and
        // returns null if it does not parse.
        mmkv.putString(QUESTIONNAIRE_KEY, result)
    }

    fun getQuestionnaire(): QuestionnaireBean? {
        val json = mmkv.getString(QUESTIONNAIRE_KEY, null) ?: return null
        return runCatching { GsonHolder.gson.fromJson(json, QuestionnaireBean::class.java) }.getOrNull()
    }

    fun saveQuestionnaire(questionnaire: QuestionnaireBean?) {
        // A null bean removes the key, so getQuestionnaire returns null; otherwise the bean is
        // written as Gson JSON under the same key setQuestionnaire uses.
        if (null == questionnaire) {
            mmkv.remove(QUESTIONNAIRE_KEY)
        } else {
            mmkv.putString(QUESTIONNAIRE_KEY, GsonHolder.toJson(questionnaire))
        }
    }

    fun submitVipQuestionnaire(result: String?) {
        // The value goes to VipQuestionnaire rather than this object's mmkv, and
        // getVipQuestionnaireConfig reads it back through VipQuestionnaire.getSavedUrl.
        VipQuestionnaire.updateUrl(result)
    }

    fun getVipQuestionnaireConfig(): String? = VipQuestionnaire.getSavedUrl()

    fun getGalleryJumpCountryCodes(): List<String>? {
        val value = mmkv.getString(GALLERY_JUMP_SUBSCRIPTION_COUNTRY_CODES_KEY, null)
        // Missing, empty or unparsable values all return null; an empty list comes back only when
        // [] is stored.
        return if (!value.isNullOrEmpty()) {
            try {
                @Suppress("UNCHECKED_CAST")
                GsonHolder.gson.fromJson(
                    value,
                    TypeToken.getParameterized(List::class.java, String::class.java)
                ) as List<String>?
            } catch (exception: Exception) {
                null
            }
        } else {
            null
        }
    }

    fun setGalleryJumpCountryCodes(countryCodes: String?) {
        // Stored as given; getGalleryJumpCountryCodes returns null when the text does not parse as
        // a JSON string list.
        mmkv.putString(GALLERY_JUMP_SUBSCRIPTION_COUNTRY_CODES_KEY, countryCodes)
    }

    fun setGalleryJumpCountryCodesList(codes: List<String>) {
        try {
            // Serialization failures are swallowed and the previous value stays.
            setGalleryJumpCountryCodes(GsonHolder.toJson(codes))
        } catch (exception: Exception) {
        }
    }
}
