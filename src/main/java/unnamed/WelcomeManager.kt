package unnamed

import com.tencent.mmkv.MMKV

/** Remembers the app version the splash last went past the welcome step with. */
object WelcomeManager {
    private const val KEY_WELCOME_VERSION = "welcome_version"

    @JvmStatic
    fun updateVersion(version: String) {
        MMKV.defaultMMKV().putString(KEY_WELCOME_VERSION, version)
    }
}
