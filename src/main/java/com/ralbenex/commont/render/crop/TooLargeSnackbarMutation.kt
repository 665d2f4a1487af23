/*
 * Runs the too-large snackbar inside MutatorMutex.mutate. If the same mutex is also passed to the
 * other snackbar mutation or to NoOpMutation, each call cancels the one already holding it.
 * Cancelling showSnackbar removes its snackbar.
 */
package com.ralbenex.commont.render.crop

import android.content.Context
import androidx.compose.foundation.MutatorMutex
import androidx.compose.material3.SnackbarHostState

internal class TooLargeSnackbarMutation(
    private val mutex: MutatorMutex,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val size: Long,
) {
    suspend operator fun invoke() {
        // mutate 会取消正在进行的提示。
        mutex.mutate {
            ShowTooLargeSnackbar(snackbarHostState, context, size).invoke()
        }
    }
}
