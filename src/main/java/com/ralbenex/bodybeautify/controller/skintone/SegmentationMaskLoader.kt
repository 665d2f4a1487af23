/*
 * Runs the bitmap processor's detection on the source bitmap and returns the landmark array of the
 * first face in the result. The processor is created on first access through the Lazy; if the face
 * list is empty, first() throws NoSuchElementException.
 */
package com.ralbenex.bodybeautify.controller.skintone

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import unnamed.BitmapProcessor

class DefaultSegmentationMaskLoader(
    private val imageFilter: Lazy<BitmapProcessor>,
    private val context: Context,
    private val sourceBitmap: Bitmap,
) {
    suspend fun invoke(scope: CoroutineScope): FloatArray {
        val result = imageFilter.value.detect(context, sourceBitmap)
        return result.getFaceList().first().landmarks
    }
}
