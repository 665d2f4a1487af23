// Stand-in for the camera's OpenGL surface renderer (an EGL context that draws the camera's external texture
// through a GPUImage filter into each output surface). No GPU is available here, so this stand-in keeps the
// filter, hands out input texture names and tracks the output surfaces; drawFrame draws nothing.
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.view.Surface
import androidx.camera.core.DynamicRange
import androidx.camera.core.processing.ShaderProvider
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class SurfaceFilterRenderer {
    private var initialized = false
    private var nextTexture = 1
    private val outputs = LinkedHashSet<Surface>()

    var filter: GPUImageFilter = GPUImageFilter()
        private set

    fun initialize(dynamicRange: DynamicRange, shaderProvider: ShaderProvider) {
        check(!initialized) { "already initialized" }
        initialized = true
    }

    fun setFilter(filter: GPUImageFilter) {
        this.filter = filter
    }

    /** A new texture name for the camera's input surface. */
    fun createInputTexture(): Int {
        check(initialized) { "not initialized" }
        return nextTexture++
    }

    fun addOutputSurface(surface: Surface) {
        outputs.add(surface)
    }

    fun removeOutputSurface(surface: Surface) {
        outputs.remove(surface)
    }

    fun drawFrame(timestamp: Long, transform: FloatArray, surface: Surface) {
        check(initialized && surface in outputs) { "surface not registered" }
    }

    fun release() {
        outputs.clear()
        initialized = false
    }
}
