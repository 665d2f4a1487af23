package jp.co.cyberagent.android.gpuimage

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils

/*
 * Members the callers use on GPUImageRenderer that GPUImage 2.1.0 keeps private (its filter and
 * its image texture). The delete functions run at once, so call them on the GL thread.
 */
private val filterField = GPUImageRenderer::class.java.getDeclaredField("filter").apply { isAccessible = true }
private val textureField = GPUImageRenderer::class.java.getDeclaredField("glTextureId").apply { isAccessible = true }

/** The filter the renderer draws with; setting it goes through setFilter. */
var GPUImageRenderer.filter: GPUImageFilter
    get() = filterField.get(this) as GPUImageFilter
    set(value) = setFilter(value)

/** Deletes the image texture now, where deleteImage waits for the next frame. */
fun GPUImageRenderer.deleteImageOnGL() {
    val id = textureField.getInt(this)
    if (id != OpenGlUtils.NO_TEXTURE) {
        GLES20.glDeleteTextures(1, intArrayOf(id), 0)
        textureField.setInt(this, OpenGlUtils.NO_TEXTURE)
    }
}

/** Destroys the renderer's current filter now. */
fun GPUImageRenderer.deleteFilterOnGL() = filter.destroy()
