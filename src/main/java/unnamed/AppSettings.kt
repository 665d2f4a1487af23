package unnamed

import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 * The remote-config settings that the unlock counts and the feature gates read. They share the
 * MMKV file "app" with EffectSettings, under the same keys and defaults.
 */
object AppSettings {

    private val mmkv: MMKV by lazy { MMKV.mmkvWithID("app") }

    /** The only blacklist a stored chip list gets merged into, and its fallback. */
    private val supportedChipModels: List<String> = listOf("Samsung EXYNOS850")

    val shareUnlockMaxTimes: Int get() = mmkv.getInt("SHARE_UNLOCK_MAX_TIMES", 1)
    val blackWhitePhotoColoringFreeCount: Int get() = mmkv.getInt("BLACK_WHITE_PHOTO_COLORING", 5)
    val sharpnessRepairFreeCount: Int get() = mmkv.getInt("SHARPNESS_REPAIR", 1)
    val oneClickMattingFreeCount: Int get() = mmkv.getInt("ONE_CLICK_MATTING", 3)
    val aiPaintingFreeCount: Int get() = mmkv.getInt("AI_PAINTING", 3)
    val deleteObjectFreeCount: Int get() = mmkv.getInt("DELETE_OBJECT", 3)
    val aiExtensionFreeCount: Int get() = mmkv.getInt("AI_EXTENSION", 3)
    val imageEnlargementFreeCount: Int get() = mmkv.getInt("IMAGE_ENLARGEMENT", 3)
    val watermarkFreeCount: Int get() = mmkv.getInt("WATERMARK", 3)
    val faceMosaicFreeMildCount: Int get() = mmkv.getInt("FACE_MOSAIC_MILD", 3)
    val faceMosaicFreeSevereCount: Int get() = mmkv.getInt("FACE_MOSAIC_SEVERE", 3)
    val watermarkStrategyType: Int get() = mmkv.getInt("WATERMARK_UNLOCK_STRATEGY", 2)

    /** The AI features stay off on the two listed brands until a value is stored. */
    fun isAiFunctionSwitch(): Boolean {
        val brand = AppFeatures.getDeviceBrand()
        return mmkv.getBoolean("AI_FUNCTION_SWITCH", brand != "16" && brand != "honor")
    }

    fun isAiTextPaintingSwitch(): Boolean = mmkv.getBoolean("AI_TEXT_PAINTING_SWITCH", false)

    /** The stored JSON list under [key]; null when missing, empty or unreadable. */
    fun getCpuBlacklist(key: String): List<String>? {
        val value = runCatching {
            val json = mmkv.getString(key, null)
            if (json.isNullOrEmpty()) null else {
                @Suppress("UNCHECKED_CAST")
                GsonHolder.gson.fromJson<List<String>>(
                    json, TypeToken.getParameterized(List::class.java, String::class.java).type
                )
            }
        }.getOrNull()?.let { list ->
            if (key == "TEXT_DETECTION_CPU_BLACKLIST") (list + supportedChipModels).distinct() else list
        }
        return if (value.isNullOrEmpty() && key == "TEXT_DETECTION_CPU_BLACKLIST") supportedChipModels else value
    }
}
