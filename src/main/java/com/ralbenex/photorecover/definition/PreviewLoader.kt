/*
 * Loads the preview for a requested mode. It may first check the image size, then builds a Coil
 * request for the model's image uri and executes it at the mode's target size. The mutable bitmap
 * goes to model.enhance, and only then is the mode selected and the switch tracked.
 */
package com.ralbenex.photorecover.definition

import android.app.Application
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import unnamed.HomeFeatureTracker
import unnamed.ToastUtils
import unnamed.buildRequest
import unnamed.execute
import unnamed.toBitmapWithSize
import unnamed.unwrapSuccess
import kotlin.coroutines.cancellation.CancellationException

/**
 * 加载预览图
 */
class PreviewLoader(
    private val model: DefinitionViewModel,
    private val mode: Int
) {
    suspend operator fun invoke() {
        // Every failure below except cancellation, including a missing uri, ends in the error
        // toast and is never rethrown to the caller.
        runCatching {
            // Compares the target size for invert(mode) with the one for mode, and checkImageSize
            // runs only when they differ, for example 1024 against 2048.
            val previousSize = model.computeTargetSize(model.invert(mode))
            val currentSize = model.computeTargetSize(mode)
            if (previousSize != currentSize) {
                // The uri is read again below, so a null uri fails at either point with the same
                // message.
                model.checkImageSize(model.getImageUri() ?: throw RuntimeException("Image uri is null"), mode)
            }

            val imageLoadRequest = model.imageSource.buildRequest(
                model.getApplication<Application>(),
                model.getImageUri() ?: throw RuntimeException("Image uri is null")
            )

            val previewSize = model.computeTargetSize(mode)

            val imageResult = imageLoadRequest.execute(previewSize = previewSize)

            val imageBitmap = imageResult.unwrapSuccess().toBitmapWithSize(mutable = true).asImageBitmap()

            model.enhance(imageBitmap.asAndroidBitmap(), mode)

            // Runs only after enhance returns, so any earlier failure leaves the selected mode
            // untouched by this call.
            model.selectMode(mode)

            // Mode 0 is tracked as lossless-to-sharpness; every other value is tracked as
            // sharpness-to-lossless.
            if (mode == 0) {
                HomeFeatureTracker.trackLosslessToSharpness()
            } else {
                HomeFeatureTracker.trackSharpnessToLossless()
            }

        }.onFailure {
            // Cancellation is rethrown so the coroutine stays cancelled rather than showing a
            // toast.
            if (it is CancellationException) throw it
            ToastUtils.showError(it)
        }
    }
}
