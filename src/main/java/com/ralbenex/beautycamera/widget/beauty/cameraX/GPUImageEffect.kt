/*
 * Wraps GPUImageSurfaceProcessor as a CameraX effect on the preview and video-capture streams. The
 * processor runs on its own executor, and filter changes, posted tasks and release are all passed
 * on to it.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import androidx.camera.core.CameraEffect
import androidx.core.util.Consumer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageEffect(
    private val processor: GPUImageSurfaceProcessor = GPUImageSurfaceProcessor(),
    errorListener: Consumer<Throwable>,
) :
    CameraEffect(
        CameraEffect.PREVIEW or CameraEffect.VIDEO_CAPTURE, processor.executor, processor, errorListener
    ), AutoCloseable {

    val filter: GPUImageFilter
        get() = processor.filter

    fun setFilter(filter: GPUImageFilter) {
        processor.setFilter(filter)
    }

    fun postToProcessor(runnable: Runnable) {
        processor.post(runnable)
    }

    /**
     * Lets the effect be used with use or try-with-resources; it releases the processor.
     */
    override fun close() {
        release()
    }

    fun release() {
        processor.release()
    }
}
