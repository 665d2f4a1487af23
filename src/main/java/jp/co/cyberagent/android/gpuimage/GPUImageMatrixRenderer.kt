/*
 * Draws a GPUImage filter onto a quad that an optional android.graphics.Matrix places in the
 * output, instead of the base renderer's plain scaled quad. Matrix and size changes are queued
 * with runOnDraw and run on the GL thread at the start of onDrawFrame, where adjustImageScaling
 * maps the four corners from GL space to image pixels, through cubeMatrix, then to output pixels
 * and back to GL. onDrawFrame draws with that quad only while matrixQuad is true; otherwise it
 * uses the base renderer's buffers. Filter groups that are handed in get their frame buffers
 * cleared to transparent before each frame.
 */
package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import java.nio.Buffer
import javax.microedition.khronos.opengles.GL10
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Collections
import java.util.LinkedList
import java.util.Queue
import java.util.WeakHashMap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/*
 * GPUImage 2.1.0 keeps its renderer's quad, sizes, texture and draw queues private, so this
 * renderer holds its own: its own quad buffers, the output and image sizes, the draw queues (its
 * runOnDraw/runOnDrawEnd overrides take GPUImageRenderer's own tasks too) and the camera
 * SurfaceTexture. The image texture and the plain-scaling quad stay GPUImageRenderer's.
 */
private val textureIdField = GPUImageRenderer::class.java.getDeclaredField("glTextureId").apply { isAccessible = true }
/**
 * The two plain buffers are read on every frame in which matrixQuad is false.
 */
private val plainCubeField = GPUImageRenderer::class.java.getDeclaredField("glCubeBuffer").apply { isAccessible = true }
private val plainTextureField = GPUImageRenderer::class.java.getDeclaredField("glTextureBuffer").apply { isAccessible = true }
/**
 * Null until the group has made its frame buffers; clearFrameBuffers then does nothing.
 */
private val groupFrameBuffersField = GPUImageFilterGroup::class.java.getDeclaredField("frameBuffers").apply { isAccessible = true }

/**
 * Direct, native-order storage at 4 bytes per float, so that GL can read the floats; for example,
 * 8 floats take 32 bytes.
 */
private fun floatBuffer(size: Int): FloatBuffer =
    ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

open class GPUImageMatrixRenderer(
    filter: GPUImageFilter,
    cubeMatrix: Matrix? = null,
) : GPUImageRenderer(filter) {

    // The matrix is kept by reference, so changing it in place has no effect until updateBuffer
    // runs.
    var cubeMatrix: Matrix? = cubeMatrix
        set(value) {
            field = value
            // Queued, so the rebuild runs on the GL thread before the next draw.
            runOnDraw { adjustImageScaling() }
        }

    // A scratch matrix that is reset at the start of each rebuild.
    private val temMatrix: Matrix by lazy { Matrix() }

    // These stay 0 until onSurfaceChanged or a queued image-size task sets them, and
    // adjustImageScaling returns early while any of them is 0.
    protected var outputWidth = 0
    protected var outputHeight = 0
    protected var imageWidth = 0
    protected var imageHeight = 0
    // When it is set, updateTexImage runs after each draw.
    protected var surfaceTexture: SurfaceTexture? = null
    protected val glCubeBuffer: FloatBuffer = floatBuffer(CUBE.size)
    protected val glTextureBuffer: FloatBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION.size)
    // Each queue locks on itself, because tasks are added from any thread and run on the GL
    // thread.
    private val runOnDraw: Queue<Runnable> = LinkedList()
    private val runOnDrawEnd: Queue<Runnable> = LinkedList()

    /** True once adjustImageScaling has put the matrix quad in glCubeBuffer; else the plain quad draws. */
    private var matrixQuad = false

    /** The image texture: GPUImageRenderer's own, which setImageBitmap and deleteImage also set. */
    protected var glTextureId: Int
        get() = textureIdField.getInt(this)
        set(value) = textureIdField.setInt(this, value)

    /** Groups whose frame buffers are cleared before each frame, so no old pixels show around the quad. */
    private val clearColorGroups: MutableSet<GPUImageFilterGroup> =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    // Keys are weak, so a group that has been replaced is not kept alive here.
    private fun GPUImageFilterGroup.enableClearColor() {
        clearColorGroups.add(this)
    }

    // Target array for mapPoints; its starting values are overwritten before they are first
    // uploaded.
    private val cube: FloatArray = floatArrayOf(
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f,
    )

    // The constructor's filter is registered here, and later filters are registered in setFilter.
    init {
        if (filter is GPUImageFilterGroup) {
            filter.enableClearColor()
        }
    }

    // When this is true, adjustImageScaling picks the plain quad. Setting the same value again
    // queues nothing.
    var disableMatrix: Boolean = false
        set(value) {
            if (value == field) return

            field = value
            runOnDraw { updateBuffer() }
        }

    // Does not call the base scaling. It only builds the matrix quad or clears matrixQuad.
    open fun adjustImageScaling() {
        val cubeMatrix = cubeMatrix

        // 传入方向矩阵时，由方向矩阵接管缩放和方向变换
        if (cubeMatrix == null || disableMatrix) {
            // GPUImageRenderer keeps its plain quad up to date itself.
            matrixQuad = false
        } else {
            // Returning early leaves matrixQuad and both buffers as they were.
            if (imageWidth <= 0 || imageHeight <= 0) return
            if (outputWidth <= 0 || outputHeight <= 0) return

            // Example with an identity cubeMatrix, a 100x50 image and a 200x100 output: GL corner
            // (-1,-1) goes to image pixel (0,50) and then to GL (-1,0), and corner (1,1) goes to
            // pixel (100,0) and then to GL (0,1). The image therefore fills the top-left quarter
            // at its own pixel size.
            temMatrix.reset()
            // GL 坐标系从左下角开始
            // 坐标系轴向：x 向右增加，y 向上增加
            temMatrix.postScale(1f, -1f, 0f, 0f)
            // 转换为 0-2 坐标
            temMatrix.postTranslate(1f, 1f)
            // 转回到图片宽度
            temMatrix.postScale(imageWidth / 2f, imageHeight / 2f, 0f, 0f)
            // cubeMatrix 作用于矩形
            temMatrix.postConcat(cubeMatrix)
            // outputWidth 转化到 0-2
            temMatrix.postScale(2f / outputWidth, 2f / outputHeight, 0f, 0f)
            // 转换为 GL 坐标系
            temMatrix.postTranslate(-1f, -1f)
            // 转换为上下翻转，即上下两边交换
            temMatrix.postScale(1f, -1f, 0f, 0f)

            // Writes the mapped corners of CUBE into cube and leaves CUBE unchanged.
            temMatrix.mapPoints(cube, CUBE)

            // 这里开启缩放，因为已经提前执行传入的方向矩阵，所以不再开启方向旋转
            glCubeBuffer.apply {
                // clear puts the position back to 0 so put starts at the front, and position(0)
                // lets GL read from the first float.
                clear()
                put(cube)
                position(0)
            }

            glTextureBuffer.apply {
                clear()
                put(TextureRotationUtil.TEXTURE_NO_ROTATION)
                position(0)
            }
            // Set only after both buffers are filled. The draw after this one uses them.
            matrixQuad = true

            // The filter is told the image size only after the quad has been rebuilt.
            notifyInputSizeChange()
        }
    }

    // Order of steps: clear the screen, run the queued tasks so size and matrix changes are in
    // place, clear the group's buffers, draw, run the end tasks, then call updateTexImage.
    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        runAll(runOnDraw)
        val filter = filter
        // Only groups that were registered in init or setFilter are cleared.
        if (filter is GPUImageFilterGroup && filter in clearColorGroups) clearFrameBuffers(filter)
        filter.onDraw(
            glTextureId,
            if (matrixQuad) glCubeBuffer else plainCubeField.get(this) as FloatBuffer, // 在这控制渲染尺寸
            if (matrixQuad) glTextureBuffer else plainTextureField.get(this) as FloatBuffer, // 在这不控制渲染尺寸
        )
        runAll(runOnDrawEnd)
        surfaceTexture?.updateTexImage()
    }

    // 如果参数需要带上缩放，需要调用 updateBuffer 来重新构建坐标
    fun updateBuffer() {
        // Runs on the calling thread. The disableMatrix setter calls this through runOnDraw, so it
        // runs on the GL thread there.
        if (cubeMatrix != null) {
            adjustImageScaling()
        }
    }

    // The group is registered before the base renderer takes it.
    override fun setFilter(filter: GPUImageFilter) {
        if (filter is GPUImageFilterGroup) {
            filter.enableClearColor()
        }


        super.setFilter(filter)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        super.onSurfaceChanged(gl, width, height)
        // Stored after super, then the quad is rebuilt right away on the GL thread.
        outputWidth = width
        outputHeight = height
        adjustImageScaling()
    }

    override fun setImageBitmap(bitmap: Bitmap?, recycle: Boolean) {
        // A null bitmap is passed straight to the base and leaves the image size as it was.
        if (bitmap == null) return super.setImageBitmap(bitmap, recycle)
        // The size is read before the bitmap goes to super with the recycle flag.
        val width = bitmap.width
        val height = bitmap.height
        super.setImageBitmap(bitmap, recycle)
        // Added after any task that super queued, so in FIFO order the new size follows it.
        runOnDraw {
            imageWidth = width
            imageHeight = height
            adjustImageScaling()
        }
    }

    /** The size of the frames that come in, for a texture this renderer does not load itself. */
    fun setImageSize(width: Int, height: Int) {
        // For textures loaded elsewhere; the size is applied on the GL thread, as for bitmaps.
        runOnDraw {
            imageWidth = width
            imageHeight = height
            adjustImageScaling()
        }
    }

    // Both overrides put the base renderer's tasks into these queues too.
    override fun runOnDraw(runnable: Runnable) {
        synchronized(runOnDraw) { runOnDraw.add(runnable) }
    }

    override fun runOnDrawEnd(runnable: Runnable) {
        synchronized(runOnDrawEnd) { runOnDrawEnd.add(runnable) }
    }

    private fun runAll(queue: Queue<Runnable>) {
        synchronized(queue) {
            // Drains while holding the lock, so a task that adds to the same queue runs in the
            // same frame.
            while (queue.isNotEmpty()) queue.poll()?.run()
        }
    }

    private fun notifyInputSizeChange() {
        (filter as? OnInputSizeChangeListener)?.onInputSizeChanged(imageWidth, imageHeight)
    }

    private fun clearFrameBuffers(group: GPUImageFilterGroup) {
        // The group owns these frame buffers. The array is null until the group has made them.
        val frameBuffers = groupFrameBuffersField.get(group) as IntArray? ?: return
        for (frameBuffer in frameBuffers) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer)
            // Transparent black, so nothing from earlier frames shows outside the quad.
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
        // Binds the default frame buffer again before the group draws.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}
