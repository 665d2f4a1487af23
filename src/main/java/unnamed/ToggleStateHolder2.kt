/*
 * Keeps three observable toggle flags; reset clears all of them.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

class ToggleStateHolder2 {
    val previousChecked = mutableStateOf(false)
    val enabled = mutableStateOf(false)
    val isInactive = mutableStateOf(false)

    fun reset() {
        enabled.value = false
        previousChecked.value = false
        isInactive.value = false
    }

    /**
     * previousChecked becomes true whatever previous is; setState(true, true) sets inactive true,
     * while setState(false, true) leaves it false.
     */
    fun setState(enable: Boolean, previous: Boolean) {
        previousChecked.value = true
        enabled.value = enable
        if (enable) {
            isInactive.value = previous
        } else {
            isInactive.value = false
        }
    }
}
