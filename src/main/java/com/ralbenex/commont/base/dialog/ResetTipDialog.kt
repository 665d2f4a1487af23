/*
 * Shows the reset-tip Compose content and passes the cancel or confirm choice to a Listener. For
 * either choice it logs the choice, dismisses the dialog and disposes its composition. The
 * listener comes from withListener, or from setOnConfirm, which wraps a lambda in a
 * DefaultListener.
 */
package com.ralbenex.commont.base.dialog

import android.content.Context
import androidx.compose.runtime.Composable
import unnamed.LogUtils2
import unnamed.ResetTipContent
import unnamed.WithNoRippleIndication

class ResetTipDialog(
    context: Context,
    themeResId: Int = 0
) : BaseComposeDialog(context, themeResId) {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Adapts two lambdas to Listener. Each lambda defaults to doing nothing.
     */
    class DefaultListener(
        private val onCancel: () -> Unit = {},
        private val onConfirm: () -> Unit = {}
    ) : Listener {
        override fun onConfirm() {
            onConfirm.invoke()
        }

        override fun onCancel() {
            onCancel.invoke()
        }
    }

    private var listener: Listener? = null

    fun withListener(listener: Listener): ResetTipDialog {
        this.listener = listener
        return this
    }

    private fun handleConfirm() {
        LogUtils2.log("onConfirm")
        listener?.onConfirm()
        dismiss()
        disposeComposition()
    }

    private fun handleCancel() {
        LogUtils2.log("onCancel")
        listener?.onCancel()
        dismiss()
        disposeComposition()
    }

    /**
     * Replaces any earlier listener, so cancelling then only logs, dismisses and disposes.
     */
    fun setOnConfirm(onConfirm: () -> Unit): ResetTipDialog {
        this.listener = DefaultListener(onConfirm = onConfirm)
        return this
    }

    @Composable
    override fun Content() {
        WithNoRippleIndication {
            ResetTipContent(
                onCancel = { handleCancel() },
                onConfirm = { handleConfirm() },
            )
        }
    }
}
