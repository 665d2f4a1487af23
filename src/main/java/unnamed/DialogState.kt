/*
 * Backs a dialog's visibility with one Compose mutable state, so show and dismiss flip an
 * observable flag that isShowing reads and recomposition can track.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

open class DialogState(
    @StringRes private val textRes: Int
) : DialogHost2 {
    val visibleState: MutableState<Boolean> = mutableStateOf(false)
    override fun getTitleRes(): Int = textRes
    override fun isShowing(): Boolean = visibleState.value

    override fun dismiss() { visibleState.value = false }
    override fun show() { visibleState.value = true }
}
