package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.tencent.mmkv.MMKV

/**
 * The store the clone and replacement panels' states post to: each posted item goes to [host]
 * (the tool's controller, which runs it), and slider values are kept in MMKV under their keys
 * between uses of the tool. [enableAd] (the clone panel passes it) is kept for the panels to read;
 * the store does nothing else with it.
 */
class DefaultMmkvValueStore @JvmOverloads constructor(
    private val host: Matcher2,
    val enableAd: Boolean = false,
) : MmkvValueStore {

    private val settings = MmkvSettings()

    private val syncing = mutableStateOf(false)

    private val mmkv: MMKV? by lazy { runCatching { MMKV.mmkvWithID(STORE_ID) }.getOrNull() }

    override fun getSettings(): MmkvSettings = settings

    override fun setCallback(callback: ItemModel2) {
        host.matches(callback)
    }

    /** Keeps [el]'s value under [name]; with [delete] the stored value is dropped instead. */
    override fun saveMMKVValues(name: String, el: PainterSliderState, reset: Boolean, delete: Boolean) {
        val kv = mmkv ?: return
        if (delete) kv.removeValueForKey(name) else kv.encode(name, el.getValue())
    }

    /**
     * Puts the value kept under [name] back on [el], when there is one; [shouldTriggerCallback]
     * sets it as an ordinary change, otherwise as a programmatic one.
     */
    override fun recoverMMKVValues(name: String, el: PainterSliderState, shouldTriggerCallback: Boolean, fromFavorites: Boolean) {
        val kv = mmkv ?: return
        if (!kv.containsKey(name)) return
        val value = kv.decodeFloat(name, el.getValue())
        if (shouldTriggerCallback) el.coerceAndSetValue(value) else el.setValueProgrammatically(value)
    }

    override fun getSyncing(): MutableState<Boolean> = syncing

    private companion object {
        const val STORE_ID = "photo_eraser_panels"
    }
}
