/*
 * Keeps four independent Compose boolean states, all starting false. The getters and setters read
 * and write each state's value, so composables reading them recompose on change.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

abstract class ToggleStateHolder {
    val flagA = mutableStateOf(false)
    val flagB = mutableStateOf(false)
    val flagC = mutableStateOf(false)
    val flagD = mutableStateOf(false)

    fun isFlagC(): Boolean {
        return flagC.value
    }

    fun isFlagB(): Boolean {
        return flagB.value
    }

    fun isFlagD(): Boolean {
        return flagD.value
    }

    fun isFlagA(): Boolean {
        return flagA.value
    }

    fun setFlagC(value: Boolean) {
        flagC.value = value
    }

    fun setFlagB(value: Boolean) {
        flagB.value = value
    }

    fun setFlagD(value: Boolean) {
        flagD.value = value
    }

    fun setFlagA(value: Boolean) {
        flagA.value = value
    }
}
