/*
 * Processes a bitmap while a loading dialog is shown, and tries again each time the user accepts
 * the network-error dialog. Every attempt starts a job that waits 20 seconds and then shows the
 * loading view on the main thread. That job is cancelled as soon as the attempt returns. On
 * success, the bitmap becomes the engine's image and an empty request is submitted. Cancellation
 * or a declined dialog ends the loop.
 */
package com.telsatec.oneclickcutout

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.dialog.LoadDialog
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DialogHandle
import unnamed.EmptyRequest
import unnamed.ErrorLogger

class ProcessWithLoadingCoroutine(
    private val scope: CoroutineScope,
    private val model: OneClickCutoutViewModel,
    private val bitmap: Bitmap,
    private val activity: AppCompatActivity,
    private val dialog: LoadDialog,
) {

    suspend operator fun invoke() {
        // The dialog is created only on the first failure that needs it and is reused across
        // retries.
        val lazyDialog = lazy { createDialog(activity) }
        var showLoadingJob = launchDismiss()
        var result = model.processBitmapAsync(bitmap, activity)

        // Retries as long as the error dialog asks for it
        while (true) {
            showLoadingJob.cancel()
            if (result.isSuccess) {
                val bmp = result.getOrThrow()
                model.getEngine().setImageBitmap(bmp, true)
                model.getEngine().submitRequest(EmptyRequest())
                return
            }

            result.exceptionOrNull()?.let { ex ->
                ErrorLogger.log(ex)
                // Cancellation is logged but never offers a retry.
                if (ex is CancellationException) return
                if (model.showDialogOnMainOf(lazyDialog.value)) {
                    dialog.hideLoadingView()
                } else {
                    return
                }
            }

            showLoadingJob = launchDismiss()
            result = model.processBitmapAsync(bitmap, activity)
        }
    }

    // Updates the loading dialog once processing has taken 20 seconds
    private fun launchDismiss() = scope.launch(Dispatchers.Main) {
        // Cancelling during the delay skips showLoadingView, so an attempt that finishes within 20
        // seconds never changes the dialog.
        delay(20.seconds)
        dialog.showLoadingView()
    }

    companion object {
        fun createDialog(activity: AppCompatActivity): DialogHandle {
            return DialogBuildFactory(activity).createNetErrorDialog(false)
        }
    }
}
