package com.ralbenex.billingcommon.retain

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

class BestDiscountsDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : ComponentDialog(context, themeResId) {
    @JvmField
    val discountsState: MutableState<BestDiscountsContent> = mutableStateOf(
        BestDiscountsContent.default()
    )

    @JvmField
    var onConfirm: (() -> Unit)? = null

    private fun invokeOnConfirm() {
        onConfirm?.invoke()
    }

    private fun dismissSelf() {
        dismiss()
    }

    @Composable
    private fun content() {
        val discounts = discountsState.value
        BestDiscountsScreen(
            discounts,
            { dismissSelf() },
            { invokeOnConfirm() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(
            ColorDrawable(Color.Transparent.toArgb())
        )
        val view = ComposeView(context)
        setContentView(view)
        // Back and outside taps do not close it, so only the screen's close and confirm actions
        // end it.
        setCancelable(false)
        view.setContent { content() }
    }

    fun setDiscounts(value: BestDiscountsContent): BestDiscountsDialog {
        discountsState.value = value
        return this
    }

    fun setOnConfirm(block: () -> Unit): BestDiscountsDialog {
        onConfirm = block
        return this
    }

    companion object {
        @Suppress("unused")
        suspend fun show(context: Context, best: BestDiscountsContent): Boolean {
            // The dialog is built and shown on the main thread.
            return withContext(Dispatchers.Main) {
                suspendCancellableCoroutine { continuation ->
                    val dialog = BestDiscountsDialog(context)
                    // Guards the continuation so it resumes exactly once.
                    val handled = AtomicBoolean(false)

                    dialog.setOnConfirm {
                        if (handled.compareAndSet(false, true)) {
                            // cancel() also fires the dismiss listener. The flag is already set,
                            // so the listener does not resume a second time with false.
                            dialog.cancel()
                            continuation.resume(true)
                        }
                    }.setDiscounts(best)
                    // Any other close, including the screen's close action, resumes with false.
                    dialog.setOnDismissListener {
                        if (handled.compareAndSet(false, true)) {
                            continuation.resume(false)
                        }
                    }
                    dialog.show()
                }
            }
        }
    }
}
