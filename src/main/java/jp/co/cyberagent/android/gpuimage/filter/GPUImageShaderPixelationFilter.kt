package jp.co.cyberagent.android.gpuimage.filter

private val fragmentShaderField =
    GPUImageFilter::class.java.getDeclaredField("fragmentShader").apply { isAccessible = true }

/**
 * GPUImage's pixelation filter drawn with another fragment shader. GPUImage 2.1.0 fixes the
 * pixelation shader, so the given one takes its place before the program is built; it reads the
 * same uniforms (imageWidthFactor, imageHeightFactor, pixel), which the library's filter sets.
 */
open class GPUImageShaderPixelationFilter(fragmentShader: String) : GPUImagePixelationFilter() {
    init {
        fragmentShaderField.set(this, fragmentShader)
    }
}
