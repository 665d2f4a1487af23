/*
 * Applies a GPUImage filter to CameraX frames as a SurfaceProcessor on its own handler thread.
 * CameraX calls onInputSurface to get the Surface it writes camera frames into, and calls
 * onOutputSurface for each destination. Each frame that arrives triggers onFrameAvailable on that
 * thread, which draws the frame through SurfaceFilterRenderer into every registered output. State
 * such as outputSurfaces and released is touched only from the handler thread, which
 * assertOnHandlerThread checks by thread name. release queues shutdown on that same thread.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import androidx.camera.core.DynamicRange
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceProcessor
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.processing.ShaderProvider
import androidx.core.util.Preconditions
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import unnamed.LogUtils2

@SuppressLint("RestrictedApi")
class GPUImageSurfaceProcessor : SurfaceProcessor, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Once set, new input requests are refused, new outputs are closed and frames are ignored.
     */
    private var released = false

    private var inputSurfaceSet = false
    private var outputSurfaceSet = false

    private val handlerThread = HandlerThread(THREAD_NAME)
    private var handler: Handler
    var executor: Executor
        private set

    private val renderer: SurfaceFilterRenderer = SurfaceFilterRenderer()

    /**
     * Maps each CameraX output to the Surface the renderer draws into; the Surface is removed from
     * the renderer when CameraX closes the output.
     */
    private val outputSurfaces: MutableMap<SurfaceOutput, Surface> = mutableMapOf()

    private val textureMatrix = FloatArray(16)
    private val outputTransformMatrix = FloatArray(16)

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        executor = CameraXExecutors.newHandlerExecutor(
            handler
        )
        // The handler runs tasks in order, so the renderer is initialized before any filter change
        // or posted task.
        executor.execute {
            renderer.initialize(
                DynamicRange.SDR, nullShaderProvider
            )
        }
    }

    val filter: GPUImageFilter
        get() = renderer.filter

    private val isReady: Boolean
        get() = inputSurfaceSet && outputSurfaceSet

    private fun assertOnHandlerThread() {
        Preconditions.checkState(THREAD_NAME == Thread.currentThread().name)
    }

    /**
     * Closes the outputs, releases the renderer and lets the thread finish queued work before it
     * stops. The released flag makes a second call do nothing.
     */
    private fun shutdown() {
        assertOnHandlerThread()
        if (!released) {
            for (surface in outputSurfaces.keys) {
                surface.close()
            }

            outputSurfaces.clear()
            renderer.release()
            handlerThread.quitSafely()
            released = true
        }
    }

    fun post(runnable: Runnable) {
        executor.execute(runnable)
    }

    fun setFilter(filter: GPUImageFilter) {
        // Runs on the handler thread, so the filter is only swapped between frames.
        executor.execute {
            renderer.setFilter(filter)
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        try {
            assertOnHandlerThread()
            if (!released) {
                // Latches the newest camera image into the input texture before its transform is
                // read.
                surfaceTexture.updateTexImage()
                surfaceTexture.getTransformMatrix(textureMatrix)

                for (entry in outputSurfaces.entries) {
                    // apply offset and scale, e.g. crop region
                    entry.key.updateTransformMatrix(outputTransformMatrix, textureMatrix)
                    renderer.drawFrame(
                        surfaceTexture.timestamp, outputTransformMatrix, entry.value
                    )
                }
            }
        } catch (e:Exception) {
            LogUtils2.logException(e)
        }
    }

    override fun onInputSurface(request: SurfaceRequest) {
        assertOnHandlerThread()
        if (released) {
            request.willNotProvideSurface()
            return
        }
        inputSurfaceSet = true

        val surfaceTexture =
            SurfaceTexture(renderer.createInputTexture())
        surfaceTexture.setDefaultBufferSize(
            request.resolution.width, request.resolution.height
        )
        val surface = Surface(surfaceTexture)
        request.provideSurface(
            surface, executor
        ) {
            // On release, frame callbacks are detached first, so no frame is handled on a released
            // texture.
            surfaceTexture.setOnFrameAvailableListener(null)
            surfaceTexture.release()
            surface.release()
        }
        // Frames are delivered on the handler, which meets the thread check in onFrameAvailable.
        surfaceTexture.setOnFrameAvailableListener(
            this, handler
        )
    }

    override fun onOutputSurface(surfaceOutput: SurfaceOutput) {
        assertOnHandlerThread()
        outputSurfaceSet = true
        if (released) {
            surfaceOutput.close()
            return
        }

        val surface = surfaceOutput.getSurface(
            executor
        ) { event ->
            surfaceOutput.close()
            val surfaceRelease = outputSurfaces.remove(surfaceOutput)
            if (null != surfaceRelease) {
                renderer.removeOutputSurface(surfaceRelease)
            }
        }

        renderer.addOutputSurface(surface)
        outputSurfaces[surfaceOutput] = surface
    }

    /**
     * After shutdown the thread has quit and execute throws RejectedExecutionException, so a
     * repeated release is harmless.
     */
    fun release() {
        try {
            executor.execute {
                shutdown()
            }
        } catch (e: RejectedExecutionException) {
            // The handler thread has already quit, so there is nothing left to release.
        }
    }

    companion object {
        /**
         * Returns null for every fragment shader that is requested.
         */
        private val nullShaderProvider: ShaderProvider = object : ShaderProvider {
            override fun createFragmentShader(sampler: String, fragCoords: String): String? {
                return null
            }
        }

        val shaderProvider: ShaderProvider
            get() = nullShaderProvider


        private const val THREAD_NAME = "GPUImageSurfaceProcessor"
    }

}
