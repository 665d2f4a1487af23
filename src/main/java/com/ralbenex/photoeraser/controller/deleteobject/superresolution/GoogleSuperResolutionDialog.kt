/*
 * Shows GoogleSuperResolutionContent in a result dialog and turns its callbacks into a Boolean
 * result. Errors and action clicks both pass through one ClickThrottle before doing anything. An
 * action runs against the nearest ComponentActivity found by unwrapping the dialog's context. Only
 * a true return from performAction leads to setResult(true) and closing the dialog.
 */
package com.ralbenex.photoeraser.controller.deleteobject.superresolution

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import kotlinx.coroutines.launch
import unnamed.ClickThrottle
import unnamed.WithNoRippleIndication

class GoogleSuperResolutionDialog (
    context: Context
): ComposeResultDialog<Boolean, SuperResolutionState>(context) {

    /**
     * Holds the Throwable passed to onError; nothing else here assigns it, so it stays null when
     * the dialog closes by another path.
     */
    var error: Throwable? = null
        private set

    val throttle by lazy { createThrottle() }

    private fun createThrottle(): ClickThrottle {
        return ClickThrottle(1000)
    }

    private fun onError(error: Throwable?) {
        // Both callbacks consult the same throttle, so errors and action clicks are gated
        // together.
        if (throttle.isThrottled()) return
        this.error = error
        setResult(false)
        cancel()
    }

    private fun onResult(action: SuperResolutionState.ActionMode) {
        if (throttle.isThrottled()) return
        resolveWithActivity(action)
    }

    // Walks the ContextWrapper chain and returns the first context of type T.
    private inline fun <reified T : Activity> Context.findActivity(): T? {
        return generateSequence(this, Context::unwrap).filterIsInstance<T>().firstOrNull()
    }

    @Composable
    override fun Content(state: SuperResolutionState) {
        WithNoRippleIndication {
            val onError = remember(this) { { error: Throwable? -> onError(error) } }
            val onResult = remember(this) { { action: SuperResolutionState.ActionMode -> onResult(action) } }
            GoogleSuperResolutionContent(
                state,
                onError = onError,
                onActionClick = onResult,
            )
        }
    }

    fun resolveWithActivity(action: SuperResolutionState.ActionMode) {
        // With no ComponentActivity in the wrapper chain, the dialog reports false and closes with
        // dismiss rather than cancel.
        val activity =  context.findActivity<ComponentActivity>() ?: run{
            setResult(false)
            dismiss()
            return
        }
        lifecycleScope.launch {
            // When performAction returns false, no result is set and the dialog stays open.
            if(action.performAction(activity)) {
                setResult(true)
                cancel()
            }
        }
    }
}

private fun Context.unwrap(): Context? {
    // Activity is matched before ContextWrapper, which it extends, so the walk stops at the first
    // Activity: a ContextThemeWrapper around an Activity yields just those two contexts.
    return when (this) {
        is Activity -> {
            null
        }

        is Application -> {
            null
        }

        is ContextWrapper -> {
            this.baseContext
        }

        else -> {
            null
        }
    }
}
