package unnamed

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.utils.CacheManager
import kotlinx.coroutines.launch

/** Measures the app's cache (CacheManager's size text) and hands the text to a callback on the main thread. */
object CacheSizeCalculator {
    fun calculate(callback: (String) -> Unit) {
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            callback(CacheManager.getInstance().getCacheSizeText())
        }
    }
}
