/*
 * Processes one bitmap through the view model and shows the result in the engine. On success, the
 * layer controller is reset and the image is marked ready. The new bitmap is then set, and
 * segmentation is applied when the binder enables it. A failure other than cancellation shows the
 * error dialog, and a positive answer restarts the whole cutout. The processing result is returned
 * to the caller in every case.
 */
package com.telsatec.oneclickcutout

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.DialogHandle
import unnamed.SegmentationResult

class CutoutPipelineCoroutine(
    private val model: OneClickCutoutViewModel,
    private val bitmap: Bitmap,
    private val lazyDialog: Lazy<DialogHandle>,
    private val scope: CoroutineScope,
    private val activity: FragmentActivity,
    private val dialog: DialogHandle,
) {

    suspend operator fun invoke(): Result<Bitmap> {
        val result = model.processBitmapAsync(bitmap, null)

        if (result.isSuccess) {
            val bmp = result.getOrThrow()
            model.getEngine().getLayerController().clear()
            model.getEngine().getLayerController().attach(model.getEngine())
            model.findCutoutEngineOf().getImageReady().setValue(true)
            model.getEngine().getImageDrawProxy().setActive(true)
            model.getEngine().setImageBitmap(bmp, true)
            val segResult = if (model.getBinder().isSegmentationEnabled()) {
                // Segmentation runs off the main thread and after the new bitmap is set, so it
                // reads the engine's new image.
                withContext(Dispatchers.IO) {
                    SegmentationResult.segment(model.getEngine())
                }
            } else {
                null
            }
            // With segmentation disabled, segResult stays null and the binder is not touched.
            if (segResult != null) {
                model.getBinder().applySegmentation(segResult)
            }

        }

        // On failure the error dialog decides whether the cutout is started again
        result.exceptionOrNull()?.let { ex ->
            if (ex is CancellationException) return@let

            // The dialog is built on first access. A true answer restarts the cutout with the same
            // scope, activity and dialog, and this call still returns the original failure.
            if (model.showDialogOnMainOf(lazyDialog.value)) {
                model.startCutout(scope, activity, dialog)
            }
        }

        return result
    }
}
