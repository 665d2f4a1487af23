/*
 * Holds one style parameter and exchanges it with the current style in a one-key controller's
 * config; load and put perform the same exchange.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.onekey.NewOneKeyController
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OneKeyStyleBinder(private var styleParameter: StyleParameter) : KeyedStore<NewOneKeyController> {
    private var key: String? = null

    override fun getKey(): String? = key

    override fun remove(key: String?) {
        this.key = key
    }

    private fun resolveStyle(model: NewOneKeyController): StyleParameter {
        // When there is no config, the fallback StyleParameter(-1, emptyList()) is the value that
        // gets stored.
        return model.getConfig()?.currentStyle() ?: StyleParameter(-1, emptyList())
    }

    private fun applyStyle(model: NewOneKeyController, styleParameter: StyleParameter) {
        model.getConfig()?.updateStyle(styleParameter)
    }

    override suspend fun load(new: NewOneKeyController) {
        put(new)
    }

    // Swaps the controller's current style with the stored one on the main thread.
    override suspend fun put(new: NewOneKeyController) {
        // Reading before writing makes this a swap: calling put twice with the same controller
        // restores its original style, provided it has a config.
        withContext(Dispatchers.Main) {
            val style = resolveStyle(new)
            applyStyle(new, styleParameter)
            styleParameter = style
        }
    }
}
