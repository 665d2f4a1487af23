package unnamed

import com.tencent.mmkv.MMKV

/**
 * Start-up switches kept in the default MMKV store: lite mode (no ads and no background work
 * set-up at the start) and whether the app may be used without agreeing to the privacy policy.
 * Both are off until set.
 */
object AppFlags {

    const val LITE_MODE_KEY = "lite_mode"
    const val ALLOW_WITHOUT_PRIVACY_KEY = "allow_without_privacy"

    fun isLiteMode(): Boolean = MMKV.defaultMMKV().decodeBool(LITE_MODE_KEY, false)

    fun allowWithoutPrivacy(): Boolean = MMKV.defaultMMKV().decodeBool(ALLOW_WITHOUT_PRIVACY_KEY, false)
}
