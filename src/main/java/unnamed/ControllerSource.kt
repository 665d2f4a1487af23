/*
 * Describes one controller choice: its factory builds a BaseController for the type, and a
 * Compose-observed flag starts enabled only when isNewFunc is set and the settings store reports
 * the new flag for this type.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.puzzle.controller.BaseController

data class ControllerSource(
    private val factory: ControllerFactory3,
    val type: Int,
    @StringRes val name: Int,
    @DrawableRes val icon: Int,
    private val isNewFunc: Boolean = false,
) {
    private val enabledState = mutableStateOf(isNewFunc && AiConfig.SettingsStore.isNewFlagEnabled(type))

    fun createController(): BaseController = factory.create(type)
    val isActive get() = isEnabled
    val isEnabled get() = enabledState.value
    fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }

    /**
     * Acts only while enabled: it clears the flag and records in the settings store that it was
     * shown.
     */
    fun deactivate() {
        if (isEnabled) {
            setEnabled(false)
            AiConfig.SettingsStore.markNewFlagShown(type)
        }
    }

}
