/*
 * Receives remote configuration values by key and writes each recognized one into the shared
 * EffectSettings object. Both apply methods are a single when over the key: each branch stores one
 * field, or nothing for the foreign URL keys, and returns true. The free-count and text-painting
 * branches also write an AppLog line while offset and count on AppLog.settings are temporarily set
 * and afterwards put back. keys and switchKeys tell callers which keys each method handles.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount
import com.ralbenex.telsatec.configuration.RemoteConfigItem

/**
 * Maps remote config keys to EffectSettings. Each apply method returns true when it handles the key
 * and false for any other key.
 */
class AiRemoteConfigHandler : DiscountConfigProvider, ConfigValueApplier {

    /**
     * These strings are compared exactly against the incoming key, so each must equal the remote
     * key name, including the -foreign suffix.
     */
    private val drawingCallNumKey = "aiDrawingCallNum"
    private val imgToImgUrlKey = "aiDrawingCallImgToImgUrl"
    private val imgToImgUrlForeignKey = "aiDrawingCallImgToImgUrl-foreign"
    private val drawingCallUrlKey = "aiDrawingCallUrl"
    private val drawingCallUrlForeignKey = "aiDrawingCallUrl-foreign"
    private val extendNumKey = "aiExtendNum"
    private val openKey = "aiOpen"
    /**
     * keys returns this list. It includes the foreign keys, which are accepted but store
     * nothing.
     */
    private val allKeys = arrayOf(
        drawingCallNumKey,
        imgToImgUrlKey,
        imgToImgUrlForeignKey,
        drawingCallUrlKey,
        drawingCallUrlForeignKey,
        extendNumKey,
        openKey
    )

    private val textPaintingSwitchKeys: Array<String> = arrayOf("AI_TEXT_PAINTING_SWITCH")

    override val keys: Array<String> get() = allKeys

    override suspend fun applyMemberDiscount(key: String, value: MemberDiscount): Boolean {
        return when (key) {
            drawingCallNumKey -> {
                // The count is stored as given, with no range check, before any logging happens.
                EffectSettings.aiPaintingFreeCount = value.count
                // Pin the log settings for this call and restore them afterwards
                val logOffset = AppLog.settings.offset
                val logCount = AppLog.settings.count
                // When logging is disabled, the save and restore are skipped, but the count above
                // is already stored.
                if (AppLog.settings.enabled) {
                    val savedOffset: Int
                    val savedCount: Int
                    // Both values are read inside one lock on AppLog.settings so they form a
                    // consistent pair.
                    synchronized(AppLog.settings) {
                        savedOffset = AppLog.settings.offset
                        savedCount = AppLog.settings.count
                    }
                    AppLog.settings.offset = logOffset
                    AppLog.settings.count = logCount
                    try {
                        AppLog.log("RCADispatchers", "aiPaintingFreeCount:${value.count}")
                    } finally {
                        synchronized(AppLog.settings) {
                            // The old values come back only if offset and count still match what
                            // was set before logging; if other code changed them meanwhile, its
                            // values are kept.
                            if (AppLog.settings.offset == logOffset && AppLog.settings.count == logCount) {
                                AppLog.settings.offset = savedOffset
                                AppLog.settings.count = savedCount
                            }
                        }
                    }
                }
                true
            }

            imgToImgUrlKey -> {
                // A blank URL leaves the stored value unchanged. A non-blank URL is encoded with
                // UrlCrypto before it is stored.
                if (value.getConfigUrl().isNotBlank()) {
                    EffectSettings.aiPaintingImgUrl = UrlCrypto.encode(value.getConfigUrl())
                }
                true
            }

            // Accepted so the key counts as handled, but nothing is stored.
            imgToImgUrlForeignKey -> true

            drawingCallUrlKey -> {
                // Any URL starting with http, which includes https, passes; blank or other values
                // fail.
                if (value.getConfigUrl().isBlank() ||
                    !(value.getConfigUrl().startsWith("http") || value.getConfigUrl().startsWith("https"))
                ) {
                    // Unlike the image-to-image key, a rejected URL here overwrites the stored
                    // value with this fixed encoded string.
                    EffectSettings.aiPaintingUrl = "AxobExhVWls7DQoYcVAaBgMOHAMGBRxbFzAMSklvC0NOFBkBDAYYHA=="
                } else {
                    EffectSettings.aiPaintingUrl = UrlCrypto.encode(value.getConfigUrl())
                }
                true
            }

            drawingCallUrlForeignKey -> true

            extendNumKey -> {
                // Stored without logging, unlike the drawing count.
                EffectSettings.aiExtensionFreeCount = value.count
                true
            }

            openKey -> {
                EffectSettings.aiFunctionSwitch = value.open
                true
            }

            else -> false
        }
    }

    override suspend fun applyRemoteConfig(key: String, value: RemoteConfigItem): Boolean {
        // For AI_TEXT_PAINTING_SWITCH, the argument given to getBoolValue is the negation of
        // AppFeatures.isHonorCached().
        return when (key) {
            "AI_TEXT_PAINTING_SWITCH" -> {
                // The switch logged below is read back from EffectSettings after this store.
                EffectSettings.setAiTextPaintingSwitch(value.getBoolValue(!AppFeatures.isHonorCached()))
                // Pin the log settings for this call and restore them afterwards
                val logOffset = AppLog.settings.offset
                val logCount = AppLog.settings.count
                if (AppLog.settings.enabled) {
                    val savedOffset: Int
                    val savedCount: Int
                    synchronized(AppLog.settings) {
                        savedOffset = AppLog.settings.offset
                        savedCount = AppLog.settings.count
                    }
                    AppLog.settings.offset = logOffset
                    AppLog.settings.count = logCount
                    try {
                        // Here value itself is passed to AppLog.log as an extra argument after the
                        // message.
                        AppLog.log("RCADispatchers", "aiTextPaintingSwitch:${EffectSettings.isAiTextPaintingSwitch()}", value)
                    } finally {
                        synchronized(AppLog.settings) {
                            if (AppLog.settings.offset == logOffset && AppLog.settings.count == logCount) {
                                AppLog.settings.offset = savedOffset
                                AppLog.settings.count = savedCount
                            }
                        }
                    }
                }
                true
            }

            else -> false
        }
    }

    /**
     * Only AI_TEXT_PAINTING_SWITCH is reported, matching the single case in applyRemoteConfig.
     */
    override val switchKeys: Array<String> get() = textPaintingSwitchKeys
}
