package jp.co.cyberagent.android.gpuimage.compat

/**
 * A stage that turns its input texture into another texture itself (with its own framebuffer)
 * instead of drawing into the one the chain binds.
 */
interface TextureTransform {
    /** Returns the texture holding the result for [textureId]. */
    fun transformTexture(textureId: Int): Int
}
