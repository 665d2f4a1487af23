package com.ralbenex.bodybeautify.controller.skintone

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import unnamed.ImageAnalyzer

class DefaultSegmentationMaskLoader(
    private val imageFilter: Lazy<ImageAnalyzer>,
    private val context: Context,
    private val sourceBitmap: Bitmap,
) {
    suspend fun invoke(scope: CoroutineScope): FloatArray {
        val result = imageFilter.value.process(context, sourceBitmap)
        // first() throws NoSuchElementException when no face is detected, so the caller gets an
        // exception rather than an empty point array.
        return result.faceList.first().points()
    }
}
