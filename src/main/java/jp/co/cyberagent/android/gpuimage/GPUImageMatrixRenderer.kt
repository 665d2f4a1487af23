package jp.co.cyberagent.android.gpuimage

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import java.nio.Buffer
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

internal open class GPUImageMatrixRenderer(
    filter: GPUImageFilter,
    cubeMatrix: Matrix? = null,
) : GPUImageRenderer(filter) {

    /**
     * Reassigning rebuilds the quad, but mutating the same Matrix in place does not, so call
     * updateBuffer after that.
     */
    var cubeMatrix: Matrix? = cubeMatrix
        set(value) {
            field = value
            adjustImageScaling()
        }

    private val temMatrix: Matrix by lazy { Matrix() }

    private val cube: FloatArray = floatArrayOf(
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f,
    )

    /**
     * Groups get a clear color here and in setFilter, so every group this renderer draws has it
     * enabled.
     */
    init {
        if (filter is GPUImageFilterGroup) {
            filter.enableClearColor()
        }
    }

    var disableMatrix: Boolean = false
        set(value) {
            // Skipping an unchanged value avoids rebuilding the buffers for nothing.
            if (value == field) return

            field = value
            updateBuffer()
        }

    override fun adjustImageScaling() {
        val cubeMatrix = cubeMatrix

        // 传入方向矩阵时，由方向矩阵接管缩放和方向变换
        if (cubeMatrix == null || disableMatrix) {
            super.adjustImageScaling()
        } else {
            // Zero sizes would divide by zero below, so the buffers keep their previous contents
            // until both sizes are known.
            if (imageWidth <= 0 || imageHeight <= 0) return
            if (outputWidth <= 0 || outputHeight <= 0) return

            // Example with a 100x50 image, a 100x50 output and an identity cubeMatrix: corner
            // (-1,-1) maps to (0,50) in image pixels and then back to (-1,-1), so the quad is
            // unchanged.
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

            temMatrix.mapPoints(cube, CUBE)

            // 这里开启缩放，因为已经提前执行传入的方向矩阵，所以不再开启方向旋转
            glCubeBuffer.apply {
                clear()
                put(cube)
                position(0)
            }

            glTextureBuffer.apply {
                clear()
                put(TextureRotationUtil.TEXTURE_NO_ROTATION)
                position(0)
            }

            notifyInputSizeChange()
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        runAll(runOnDraw)
        filter.onDraw(
            glTextureId,
            glCubeBuffer, // 在这控制渲染尺寸
            glTextureBuffer, // 在这不控制渲染尺寸
        )
        runAll(runOnDrawEnd)
        surfaceTexture?.updateTexImage()
    }

    // 如果参数需要带上缩放，需要调用 updateBuffer 来重新构建坐标
    fun updateBuffer() {
        if (cubeMatrix != null) {
            adjustImageScaling()
        }
    }

    override fun setFilter(filter: GPUImageFilter) {
        if (filter is GPUImageFilterGroup) {
            filter.enableClearColor()
        }


        super.setFilter(filter)
    }
}
