/*
 * Shows the too-small label followed by the formatted size in a snackbar.
 */
package com.ralbenex.commont.render.crop

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ralbenex.commont.R

internal class ShowTooSmallSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val size: Long,
) {
    suspend operator fun invoke() {
        val message = context.getString(R.string.label_custom_crom_size_too_small) + " " + formatSize(size)
        // This call suspends until the snackbar is dismissed or its action is taken.
        snackbarHostState.showSnackbar(message)
    }
}
