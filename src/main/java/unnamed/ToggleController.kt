/*
 * Keeps two boolean flags and an expanded flag as Compose state, and derives from them whether
 * either flag or the primary flag is set. Auto show and auto hide change the expanded state only
 * while the primary flag is set. Subclasses supply the suspend callbacks, and the handle wrappers
 * run three of them.
 */
package unnamed

import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import java.util.concurrent.CancellationException

abstract class ToggleController {
    open val primaryFlag: MutableState<Boolean> = mutableStateOf(false)
    open val secondaryFlag: MutableState<Boolean> = mutableStateOf(false)

    /**
     * With structural equality, readers are notified only when the OR result changes: if primary
     * is true and secondary goes from false to true, the result stays true and nothing updates.
     */
    open val anyActive: State<Boolean> =
        derivedStateOf(structuralEqualityPolicy()) { primaryFlag.value || secondaryFlag.value }
    open val primaryActive: State<Boolean> =
        derivedStateOf(structuralEqualityPolicy()) { primaryFlag.value }
    open val expanded: MutableState<Boolean> = mutableStateOf(false)

    open fun hide() {
        expanded.value = false
    }

    open fun show() {
        expanded.value = true
    }

    open fun autoShow() {
        if (primaryActive.value && !expanded.value) {
            show()
        }
    }

    open fun autoHide() {
        // Only the primary flag is checked, so the secondary flag alone never hides it.
        if (primaryActive.value && expanded.value) {
            hide()
        }
    }

    abstract suspend fun onPrimary()

    abstract suspend fun onSecondary()

    abstract suspend fun onPress()

    abstract suspend fun onRelease()

    abstract suspend fun onCancel()

    // Failures are swallowed, only cancellation is passed on
    open suspend fun handlePress() {
        try {
            onPress()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
    }

    open suspend fun handleRelease() {
        try {
            onRelease()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
    }

    open suspend fun handleCancel() {
        try {
            onCancel()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
        }
    }
}
