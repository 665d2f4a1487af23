package unnamed

import com.tencent.mmkv.MMKV

object AiConfig {

    /** "New" marks of the app's functions, kept across launches: a mark shows until it is consumed. */
    object SettingsStore {
        private val store: MMKV
            get() = MMKV.mmkvWithID("ai_config")

        private fun newFlagKey(functionType: Int) = "new_flag_$functionType"

        fun isNewFlagEnabled(functionType: Int): Boolean = store.getBoolean(newFlagKey(functionType), true)

        fun markNewFlagShown(functionType: Int) {
            store.putBoolean(newFlagKey(functionType), false)
        }
    }
}
