/*
 * Settings entry that exposes its name and icon resource ids through SettingItem, with optional
 * observable right-hand text.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState

data class SettingChildBean(
    val settingIconId: Int,
    val settingNameId: Int,
    //右边状态值
    private val rightTextState: MutableState<String>? = null
) : SettingItem {
    @get:StringRes
    override val textRes: Int
        get() = settingNameId

    @get:DrawableRes
    override val iconRes: Int
        get() = settingIconId

    /**
     * Returns the same state object, so Compose readers observe updates made through setRightText.
     */
    val rightTextStateHolder: MutableState<String>?
        get() = rightTextState

    /**
     * Does nothing when the entry was built without a state.
     */
    fun setRightText(str: String) {
        rightTextState?.value = str
    }
}
