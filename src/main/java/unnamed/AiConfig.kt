package unnamed

import com.tencent.mmkv.MMKV

object AiConfig {

    private val newMarks: MMKV
        get() = MMKV.mmkvWithID("ai_config")

    /** Whether the function or guide named [key] is still new: true until [clearNewFunction]. */
    fun isNewFunction(key: String): Boolean = newMarks.getBoolean("new_$key", true)

    fun clearNewFunction(key: String) {
        newMarks.putBoolean("new_$key", false)
    }

    /** Flag [bit] of group [category]: true until it is cleared. */
    fun loadFlag(category: Int, bit: Int): Boolean = newMarks.getBoolean("flag_${category}_$bit", true)

    /** "New" marks of the app's functions, kept across launches: a mark shows until it is consumed. */
    object SettingsStore {
        private val store: MMKV
            get() = MMKV.mmkvWithID("ai_config")

        private fun newFlagKey(functionType: Int) = "new_flag_$functionType"

        fun isNewFlagEnabled(functionType: Int): Boolean = store.getBoolean(newFlagKey(functionType), true)

        fun markNewFlagShown(functionType: Int) {
            store.putBoolean(newFlagKey(functionType), false)
        }

        /** Whether the gallery guide of strategy [type] is still to be shown: true until [markGuideShown]. */
        fun shouldShowGuide(type: Int): Boolean = store.getBoolean("guide_$type", true)

        fun markGuideShown(type: Int) {
            store.putBoolean("guide_$type", false)
        }

        /** The mark of a tool named by [payload] (its label is the key). */
        private fun payloadKey(payload: NamedValue) = "new_flag_${payload.formatLabel()}"

        fun isUnseen(payload: NamedValue): Boolean = store.getBoolean(payloadKey(payload), true)

        fun markSeen(payload: NamedValue) {
            store.putBoolean(payloadKey(payload), false)
        }
    }
}
