/*
 * Compose-backed dialog whose show function suspends the caller until the dialog ends and reports
 * how it ended. It returns true when the content invokes the dismiss callback and false on any
 * other dismissal. The content is held in mutable state, so setDialogState updates what RetainUser
 * renders both before and after show.
 */
package com.ralbenex.billingcommon.retain

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

class RetainUserDialog @JvmOverloads constructor(
    context: Context, themeResId: Int = 0
) : ComponentDialog(context, themeResId) {

    private val state = mutableStateOf(RetainContent.createEmpty())

    companion object {
        suspend fun show(context: Context, content: RetainContent): Boolean {
            return withContext(Dispatchers.Main) {
                // The AtomicBoolean lets the continuation resume at most once, because a second
                // resume would throw.
                suspendCancellableCoroutine { coron ->
                    val cancel = AtomicBoolean(false)
                    val dialog = RetainUserDialog(context)
                    // The flag is set before cancel() is called. The dismiss listener that
                    // cancel() triggers then finds it already set and does not resume with false.
                    dialog.setOnDismissCallback {
                        if (cancel.compareAndSet(false, true)) {
                            dialog.cancel()
                            coron.resume(true)
                        }
                    }
                    dialog.setDialogState(content)

                    dialog.setOnDismissListener {
                        if (cancel.compareAndSet(false, true)) {
                            coron.resume(false)
                        }
                    }

                    dialog.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background leaves only the composed content visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.Transparent.toArgb()))
        val view = ComposeView(context)
        setContentView(view)
        // Back presses and outside touches do not close the dialog, so it ends only through the
        // lambdas passed to RetainUser.
        setCancelable(false)
        view.setContent {
            // The second lambda closes the dialog, and show then yields false. The third runs the
            // registered callback, and show then yields true.
            RetainUser(state.value, { dismiss() }, { onDismissCallback?.invoke() })
        }
    }

    private var onDismissCallback: (() -> Unit)? = null

    fun setOnDismissCallback(callback: () -> Unit): RetainUserDialog {
        this.onDismissCallback = callback
        return this
    }

    fun setDialogState(state: RetainContent): RetainUserDialog {
        this.state.value = state
        return this
    }
}
