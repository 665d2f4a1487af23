/*
 * Loads the image for each emitted media file into the shape, with an optional filter, and reports
 * progress through setIndex: 1 after a successful load, 2 when there is no source or the load
 * fails. The request is built by the view model's image loader with the application context, and a
 * filter, when present, is added as a transformation.
 */
package com.ralbenex.puzzle.shape

import coil3.request.ImageRequest
import android.app.Application
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GpuFilterEffect
import unnamed.MediaFileBean
import unnamed.buildRequest
import unnamed.execute
import unnamed.onError
import unnamed.onSuccess
import coil3.request.transformations
import unnamed.toBitmapWithSize

internal class ShapeMediaCollector(private val shape: BasePuzzleShape) : FlowCollector<Pair<MediaFileBean?, GpuFilterEffect?>> {

    override suspend fun emit(value: Pair<MediaFileBean?, GpuFilterEffect?>) {
        val (file, filter) = value
        val source = file?.mediaFile?.source ?: return run {
            shape.applyBitmap(null, null)
            shape.setIndex(2)
        }
        // State 1 is kept while the new image loads; any other state becomes 0
        if (shape.indexValue != 1) shape.setIndex(0)
        val loader = shape.viewModel.imageLoader
        val context = shape.viewModel.getApplication<Application>()
        val request: ImageRequest = loader.buildRequest(context, source).newBuilder().apply {
            filter?.let { transformations(it) }
        }.build()
        // The size bound is the screen's longer side, so a 1080x2400 display passes 2400.
        request.execute(context.resources.displayMetrics.let { maxOf(it.widthPixels, it.heightPixels) }).onSuccess { result ->
            shape.applyBitmap(result.toBitmapWithSize(), source)
            shape.setIndex(1)
        }.onError {
            shape.setIndex(2)
        }
    }
}
