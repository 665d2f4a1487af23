/*
 * Displays CameraX preview frames through a GPUImage filter on a GLSurfaceView and can read the
 * filtered result back as a Bitmap. onSurfaceRequested builds a SurfaceTexture on a GL external
 * texture and hands its Surface to CameraX. CameraX then reports crop and rotation, and
 * adjustImageScaling turns them into cubeMatrix and its inverse. Surface setup, matrix updates and
 * bitmap reads are all queued with runOnDraw or runOnDrawEnd, so they happen inside the renderer's
 * draw pass. currentRequest marks the request that owns the live texture, so callbacks from a
 * replaced request leave it alone.
 */
package com.ralbenex.beautycamera.widget.beauty

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.view.Surface
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import java.util.concurrent.Executor
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.GPUImageMatrixRenderer
import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary
import jp.co.cyberagent.android.gpuimage.deleteImageOnGL
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import unnamed.LogUtils2
import unnamed.TextureMatrixFilter

class CameraRenderer(
    private val surfaceView: GLSurfaceView,
    filter: GPUImageFilter = TextureMatrixFilter(),
) : GPUImageMatrixRenderer(filter, Matrix()), Preview.SurfaceProvider {

    var frameIndex: Int = 0
    private var rotationDegrees = 0
    var currentRequest: SurfaceRequest? = null
        private set
    private var pendingAction: (() -> Unit)? = null
    private var cropRect = Rect()
    /**
     * Inverse of cubeMatrix, rebuilt by each adjustImageScaling call; it maps output coordinates
     * back into the rotated, cropped camera image.
     */
    val invertedCubeMatrix = Matrix()
    /**
     * Runs each runnable at once on the thread that submits it and ignores null, so CameraX
     * callbacks run on CameraX's own thread.
     */
    private val executor by lazy { Executor { runnable: Runnable? -> runnable?.run() } }

    val previewImageWidth: Int
        get() = imageWidth

    val previewImageHeight: Int
        get() = imageHeight

    /**
     * Sets an action that runs once, on the first frame of the next provided surface.
     */
    fun doOnFirstFrame(action: () -> Unit) {
        pendingAction = action
    }

    /**
     * Returns null at once if no image size has been set yet; otherwise it suspends until the end
     * of the next draw pass.
     */
    suspend fun captureBitmap(): Bitmap? {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return null
        }
        return suspendCoroutine { continuation ->
            runOnDrawEnd {
                val rect = RectF(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())

                // The image rectangle mapped into output space, e.g. left -60 and right 1140 on a
                // 1080-wide output when the image overflows the sides.
                cubeMatrix?.mapRect(rect)

                LogUtils2.log("test_", imageWidth, imageHeight, rect)
                if (rect.isEmpty) {
                    continuation.resume(null)
                    return@runOnDrawEnd
                }

                // Tricky:
                // 当原图比例小于容器比例时，原图绘制区域是小于用于绘制的 FBO 的，另外一个方向则是等值
                // 当原图比例大于容器比例时，原图绘制区域是大于用于绘制的 FBO 的，另外一个方向则是等值
                // 从上述的规律中发现，不用太关注等值的方向，因为读取区域是一致的。另外一个方向最大不得超过其最大长度
                // 由于索引是从 0 开始，因此最终的长度需要加上起点的坐标
                var width = rect.width()
                var height = rect.height()

                if (rect.left < 0) {
                    // With that overflow split evenly on both sides, 1200 + (-60 * 2) leaves 1080,
                    // the width that is actually visible.
                    width += rect.left * 2f
                }

                if (rect.top < 0) {
                    height += rect.top * 2f
                }

                LogUtils2.log("test_", width, height)

                val w = width.roundToInt()
                val h = height.roundToInt()

                if (w <= 0 || h <= 0) {
                    continuation.resume(null)
                    return@runOnDrawEnd
                }

                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

                // Fills the new bitmap from GL, using GPUImage's native helper, at w by h.
                GPUImageNativeLibrary.adjustBitmap(bitmap)

                continuation.resume(bitmap)
            }
        }
    }

    /**
     * Until cubeMatrix exists, the base scaling is used unchanged.
     */
    override fun adjustImageScaling() {
        val destMatrix = cubeMatrix
        if (null == destMatrix) {
            super.adjustImageScaling()
            return
        }
        destMatrix.reset()

        // Scale the image size by rotation, so padding will be inserted in right direction.
        val rotatedImageSize = RectF(cropRect)
        val renderSize = RectF(0f, 0f, outputWidth.toFloat(), outputHeight.toFloat())
        // This rotation only measures the rotated crop size, because setRectToRect then replaces
        // the whole matrix. For example, a 640x480 crop rotated 90 degrees measures 480x640.
        destMatrix.postRotate(rotationDegrees.toFloat())
        destMatrix.mapRect(rotatedImageSize)
        // CENTER fits the whole rotated crop inside the output. For 480x640 into 1080x1920 the
        // scale is min(2.25, 3) = 2.25, giving 1080x1440.
        destMatrix.setRectToRect(rotatedImageSize, renderSize, Matrix.ScaleToFit.CENTER)
        destMatrix.mapRect(renderSize, rotatedImageSize)

        // Camera can only crop image to a smaller size.
        // Need to calculate a new scale value for GL to crop the image.
        val cropScale =
            ((outputWidth.toFloat() / renderSize.width()).coerceAtLeast(outputHeight.toFloat() / renderSize.height()))
        // The crop scale is max(1080/1080, 1920/1440) = 1.333, so the image now fills the output
        // and the overflow is cut off evenly about the centre.
        destMatrix.postScale(cropScale, cropScale, outputWidth / 2f, outputHeight / 2f)
        // Prepending the rotation makes source points turn first and then take the fit and crop
        // scaling.
        destMatrix.preRotate(rotationDegrees.toFloat())

        destMatrix.invert(invertedCubeMatrix)
        super.adjustImageScaling()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        super.onSurfaceChanged(gl, width, height)
    }


    override fun onSurfaceRequested(request: SurfaceRequest) {
        LogUtils2.log("test_", request)
        // A detached view will not draw again, so the request is refused.
        if (!surfaceView.isAttachedToWindow) {
            // Surface already detached. Should not process this request.
            request.willNotProvideSurface()
            return
        }

        runOnDraw {
            // Drops the previous SurfaceTexture before the next one takes its place.
            releaseSurfaceTexture()

            // Future request is available. Cancels previous request.
            currentRequest?.willNotProvideSurface()
            currentRequest = request

            // Reuses the current texture id if there is one; -1 makes obtainTextureId generate a
            // new one.
            glTextureId = obtainTextureId(glTextureId)

            // Create SurfaceTexture and Surface.
            val surfaceTexture = SurfaceTexture(glTextureId)
            val resolution = request.resolution
            surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
            val surface = Surface(surfaceTexture)
            setImageSize(resolution.width, resolution.height)

            // Connect resolution info
            request.setTransformationInfoListener(executor) { info ->
                LogUtils2.log("test_", info)
                // Crop and rotation are applied inside the draw pass, so the matrix never changes
                // in the middle of a frame.
                runOnDraw {
                    cropRect.set(info.cropRect)
                    rotationDegrees = info.rotationDegrees
                    adjustImageScaling()
                }
                surfaceView.requestRender()
            }

            // Connect SurfaceTexture to Surface
            this.surfaceTexture = surfaceTexture
            request.provideSurface(surface, executor) { result: SurfaceRequest.Result ->
                runOnDraw {
                    // Release from an older request must not destroy the texture that a newer
                    // request has installed.
                    if (request == currentRequest) {
                        this.surfaceTexture?.release()
                        this.surfaceTexture = null
                    }
                }
                surfaceView.requestRender()
                result.surface.release()
            }

            // Instruct GL renderer that SurfaceTexture is available.
            var action = pendingAction
            pendingAction = null
            surfaceTexture.setOnFrameAvailableListener { _ ->
                surfaceView.requestRender()
                action?.let {
                    it.invoke()
                    action = null
                }
            }
        }

        // Instruct Android to render the GL scene.
        surfaceView.requestRender()
    }


    /**
     * Resumes the caller when the next queued draw task runs, i.e. once the next frame has
     * started.
     */
    suspend fun awaitNextDraw(): Unit = suspendCoroutine {
        class RenderResumeRunnable : Runnable {
            override fun run() {
                it.resume(Unit)
            }
        }
        runOnDraw(RenderResumeRunnable())
    }

    /**
     * Obtains a GL texture ID. If [oldId] is provided, the same ID will be bound and returned.
     * If not, a new ID is created.
     *
     * @return GL texture ID.
     */
    private fun obtainTextureId(oldId: Int = -1): Int {
        val id: IntArray = IntArray(1)
        if (oldId == -1) {
            // Generate texture.
            GLES20.glGenTextures(1, id, 0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id[0])
            GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat()
            )
            GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat()
            )
            GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat()
            )
            GLES20.glTexParameterf(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat()
            )
        } else {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oldId)
            id[0] = oldId
        }
        return id[0]
    }

    /**
     * Also called at the start of each new surface request, so the old texture is gone before a
     * new one is attached.
     */
    fun releaseSurfaceTexture() {
        surfaceTexture?.release()
        surfaceTexture = null
        deleteImageOnGL()
    }
}
