package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import com.ralbenex.commont.base.dialog.BaseComposeDialog
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks whether to switch to another account: confirm answers true; cancel, back or any other
 * dismissal answers false.
 */
class SwitchAccountDialog(context: Context) : BaseComposeDialog(context) {

    private var message: String = ""
    private var onAnswer: ((Boolean) -> Unit)? = null

    /** Shows the dialog with [message] and waits for the answer; must be called on the main thread. */
    suspend fun showForResult(message: String): Result<Boolean> = runCatching {
        suspendCancellableCoroutine { cont ->
            this.message = message
            onAnswer = { answer ->
                onAnswer = null
                if (cont.isActive) cont.resumeWith(Result.success(answer))
            }
            setOnDismissListener { onAnswer?.invoke(false) }
            cont.invokeOnCancellation { dismiss() }
            show()
        }
    }

    private fun answer(value: Boolean) {
        onAnswer?.invoke(value)
        dismiss()
    }

    @Composable
    override fun Content() {
        SwitchAccountContent(message, { answer(true) }, { answer(false) })
    }
}
