package unnamed

import com.tencent.mmkv.MMKV
import org.json.JSONArray

/**
 * Tutorial search history (newest first, as the caller orders it) and the tutorial screen's first-launch and
 * last-update times, kept in the default MMKV store.
 */
class SearchHistoryStore {
    companion object {
        private const val KEY_HISTORY = "tutorial_search_history"
        private const val KEY_FIRST_LAUNCH_TIME = "tutorial_first_launch_time"
        private const val KEY_LAST_UPDATE_TIME = "tutorial_last_update_time"

        private val kv: MMKV get() = MMKV.defaultMMKV()

        fun getHistory(): List<String> {
            val json = kv.decodeString(KEY_HISTORY, null) ?: return emptyList()
            val array = JSONArray(json)
            return List(array.length()) { array.getString(it) }
        }

        fun saveHistory(history: List<String>) {
            kv.encode(KEY_HISTORY, JSONArray(history).toString())
        }

        fun getFirstLaunchTime(): Long = kv.decodeLong(KEY_FIRST_LAUNCH_TIME, 0L)

        fun setFirstLaunchTime(time: Long) {
            kv.encode(KEY_FIRST_LAUNCH_TIME, time)
        }

        fun getLastUpdateTime(): Long = kv.decodeLong(KEY_LAST_UPDATE_TIME, 0L)

        fun setLastUpdateTime(time: Long) {
            kv.encode(KEY_LAST_UPDATE_TIME, time)
        }
    }
}
