package com.ralbenex.photorecover.definition

import android.app.Application
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import unnamed.HomeFeatureTracker
import unnamed.ToastUtils
import unnamed.buildImageRequest
import unnamed.showError
import unnamed.toBitmapWithSizeDefault
import unnamed.unwrapSuccess

/**
 * 加载预览图
 */
class PreviewLoader(
    private val model: DefinitionViewModel,
    private val mode: Int
) {
    suspend operator fun invoke() {
        // Every failure below, including a missing uri, ends in the error toast and is never
        // rethrown to the caller.
        runCatching {
            val previousSize = model.computeTargetSize(model.invertMode(mode))
            val currentSize = model.computeTargetSize(mode)
            // The size check runs only when switching modes changes the target size; equal sizes
            // skip it.
            if (previousSize != currentSize) {
                model.checkImageSize(model.imageUri ?: throw RuntimeException("Image uri is null"), mode)
            }

            val imageLoadRequest = buildImageRequest(
                imageSource = model.imageSource,
                application = model.getApplication<Application>(),
                uri = model.imageUri ?: throw RuntimeException("Image uri is null")
            ).build()

            val previewSize = model.computeTargetSize(mode)

            val imageResult = imageLoadRequest.execute(previewSize = previewSize)

            val imageBitmap = imageResult.unwrapSuccess().toBitmapWithSizeDefault(mutable = true).asImageBitmap()

            model.enhance(imageBitmap.asAndroidBitmap(), mode)

            model.applyMode(mode = mode)

            // Mode 0 is tracked as lossless to sharpness, any other value as the reverse.
            if (mode == 0) {
                HomeFeatureTracker.instance.trackLosslessToSharpness()
            } else {
                HomeFeatureTracker.instance.trackSharpnessToLossless()
            }

        }.onFailure {
            ToastUtils.showError(it)
        }
    }
}
