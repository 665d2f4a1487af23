package unnamed

import android.content.Context
import com.ralbenex.codeutils.AppUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray

/**
 * Recent search words, newest first, at most maxSize of them. With a key the list is kept in the
 * app's preferences under that key; without one (previews) it lives only in memory.
 */
class SearchHistoryState(
    private val key: String? = null,
    private val maxSize: Int = 10,
    searchHistory: List<String> = emptyList()
) {
    private val history = MutableStateFlow(if (key != null) load(key) else searchHistory.take(maxSize))

    fun historyFlow(): StateFlow<List<String>> = history

    fun historyList(): List<String> = history.value

    /** Moves word to the front, dropping an older copy and whatever falls past maxSize. */
    fun addHistory(word: String) {
        if (word.isBlank()) return
        update((listOf(word) + history.value.filter { it != word }).take(maxSize))
    }

    fun clear() = update(emptyList())

    fun clearHistory() = clear()

    private fun update(list: List<String>) {
        history.value = list
        key ?: return
        prefs().edit().putString(key, JSONArray(list).toString()).apply()
    }

    private fun load(key: String): List<String> {
        val json = prefs().getString(key, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            List(array.length()) { array.getString(it) }.take(maxSize)
        } catch (e: org.json.JSONException) {
            emptyList()
        }
    }

    private fun prefs() = AppUtils.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private companion object {
        const val PREFS_NAME = "search_history"
    }
}
