package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * 与 GPUImage 相比，增加 cubeMatrix 控制渲染矩阵，如果需要动态渲染矩阵时更改，则修改后需要手动调用 [updateBuffer] 刷新矩阵
 */
private val rendererField = GPUImage::class.java.getDeclaredField("renderer").apply { isAccessible = true }
private val filterField = GPUImage::class.java.getDeclaredField("filter").apply { isAccessible = true }

class GPUMatrixImage @JvmOverloads constructor(context: Context, cubeMatrix: Matrix? = null) : GPUImage(context) {
    private lateinit var renderer: GPUImageMatrixRenderer

    init {
        // GPUImage 2.1.0 makes its own renderer and has no hook for another: the matrix renderer
        // takes its place, on the filter GPUImage started with.
        rendererField.set(this, createRenderer(filterField.get(this) as GPUImageFilter))
        cubeMatrix?.let {
            renderer.cubeMatrix = it
        }
    }

    fun createRenderer(filter: GPUImageFilter): GPUImageRenderer {
        renderer = GPUImageMatrixRenderer(filter)
        return renderer
    }

    /**
     * Delegates to the renderer, and assigning rebuilds the quad.
     */
    var cubeMatrix: Matrix?
        get() = renderer.cubeMatrix
        set(value) {
            renderer.cubeMatrix = value
        }

    override fun getBitmapWithFilterApplied(bitmap: Bitmap?, shouldRecycle: Boolean): Bitmap? {
        // The matrix is off so the bitmap copy uses the default scaling, and finally restores it
        // even if rendering throws.
        renderer.disableMatrix = true

        try {
            return super.getBitmapWithFilterApplied(bitmap, shouldRecycle)
        } finally {
            renderer.disableMatrix = false
        }
    }

    // 如果渲染矩阵需要动态更改，修改矩阵后需要调用，参数更改不需要调用
    fun updateBuffer() {
        // Does nothing while cubeMatrix is null.
        renderer.updateBuffer()
    }
}
