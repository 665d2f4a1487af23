package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.mutableStateOf

/**
 * A one-time tip for a new function: it shows only while [key] is still marked new in [AiConfig],
 * and dismissing it clears that mark.
 */
class FunctionTip(
    private val key: String,
    @StringRes private val titleRes: Int
) : DialogHost2 {

    private val visibleState = mutableStateOf(false)

    override fun getTitleRes(): Int = titleRes

    override fun isShowing(): Boolean = visibleState.value

    override fun show() {
        if (AiConfig.isNewFunction(key)) {
            visibleState.value = true
        }
    }

    override fun dismiss() {
        if (visibleState.value) {
            AiConfig.clearNewFunction(key)
        }
        visibleState.value = false
    }
}
