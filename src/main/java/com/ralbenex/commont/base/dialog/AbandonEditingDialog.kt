/*
 * Shows the abandon-editing Compose content in a dialog and turns its yes/no answer into one
 * callback call, then dismisses the dialog. Callers either pass a plain (Boolean) -> Unit through
 * withCallback or setCallback, or chain withOnCancel and withOnConfirm, which share one
 * AbandonCallbacks object in the same callback field. The handled flag is cleared in show(), so
 * later answers are ignored until the dialog is shown again.
 */
package com.ralbenex.commont.base.dialog

import android.content.Context
import androidx.compose.runtime.Composable
import unnamed.AbandonEditing
import unnamed.AppFeatures
import unnamed.WithNoRippleIndication

class AbandonEditingDialog(
    context: Context,
) : BaseComposeDialog(context) {

    /**
     * Holds either a caller's lambda or an AbandonCallbacks. withCallback and setCallback replace
     * it outright, which drops any handlers set by withOnCancel or withOnConfirm.
     */
    private var callback: ((Boolean) -> Unit)? = null

    // Set once a result has been delivered, so it is delivered only once per show()
    private var handled: Boolean = false

    /**
     * Unlike withCallback, this also shows the dialog at once.
     */
    fun setCallback(callback: ((Boolean) -> Unit)) {
        this.callback = callback
        show()
    }

    @Composable
    override fun Content() {
        WithNoRippleIndication {
            AbandonEditing(
                showBannerAd = AppFeatures.isAbandonEnabled(),
                callback = ::handleResult,
            )
        }
    }

    /**
     * The dialog is dismissed even when no callback is set.
     */
    private fun handleResult(shouldAbandon: Boolean) {
        if (handled) return
        callback?.invoke(shouldAbandon)
        dismiss()
        handled = true
    }

    override fun show() {
        handled = false
        super.show()
    }

    fun withOnCancel(onCancel: () -> Unit): AbandonEditingDialog {
        (callback as? AbandonCallbacks ?: AbandonCallbacks()).apply {
            this.onCancel = onCancel
        }.also {
            callback = it
        }
        return this
    }

    fun withOnConfirm(onConfirm: () -> Unit): AbandonEditingDialog {
        (callback as? AbandonCallbacks ?: AbandonCallbacks()).apply {
            this.onConfirm = onConfirm
        }.also {
            callback = it
        }
        return this
    }

    fun withCallback(callback: ((Boolean) -> Unit)): AbandonEditingDialog {
        this.callback = callback
        return this
    }

    class AbandonCallbacks(
        var onCancel: (() -> Unit)? = null,
        var onConfirm: (() -> Unit)? = null,
    ) : (Boolean) -> Unit {

        /**
         * A true answer goes to onConfirm and a false one to onCancel. If that handler is unset,
         * the answer does nothing.
         */
        override fun invoke(shouldAbandon: Boolean) {
            if (shouldAbandon) {
                onConfirm?.invoke()
            } else {
                onCancel?.invoke()
            }
        }
    }
}
