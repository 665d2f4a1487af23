/*
 * Base for a dialog driven by one nullable value in Compose state. A request that matches sets the
 * value, which shows the dialog, and dismissing clears it, which hides it.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

abstract class DialogHandle<T: Any> {

    /**
     * Snapshot state, so composables reading data or isShowing recompose when it changes.
     */
    private val state = mutableStateOf<T?>(null)

    abstract val key:Int

    var data:T?
        get() = state.value
        set(value) {
            state.value = value
        }
    val isShowing:Boolean
        get() = state.value != null

    abstract fun resolve(request: DialogRequest<*>): T?

    open fun dismiss() {
        data = null
    }

    /**
     * Returns false for another dialogType or a null resolve. Otherwise it calls dismiss first, so
     * overrides see the old value closed, and then stores the new one.
     */
    fun accept(request: DialogRequest<*>): Boolean {
        if(request.dialogType != key) return false
        val arg = resolve(request) ?: return false
        dismiss()
        data = arg
        return true
    }

    @Composable
    fun Dialog() {

        // Renders nothing while no value is held.
        val realData = data ?: return

        Dialog(
            onDismissRequest = ::dismiss,
            properties = createDialogProperties(realData),
        ) {
            Content(realData, ::dismiss)
        }
    }

    @Composable
    open fun createDialogProperties(value: T): DialogProperties {
        return DialogProperties()
    }

    @Composable
    abstract fun Content(data: T, onDismiss: () -> Unit)
}
