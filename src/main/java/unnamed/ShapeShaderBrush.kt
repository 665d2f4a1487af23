/*
 * Keeps one brush built from a shape's size, delta and centre, and rebuilds it lazily. Each setter
 * compares the new value, and only a real change clears the cached brush, so the next getBrush
 * runs the factory again. Setters return the same instance so calls can chain. Values start at
 * zero size, zero delta and the origin.
 */
package unnamed

import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ShaderBrush

/**
 * Caches a shader brush built from shape parameters and rebuilds it only after one of them changes.
 *
 * @property shaderFactory a factory used to create new Shader based on shape parameters
 */
class ShapeShaderBrush(
    private val shaderFactory: (shapeSize: Float, shapeDelta: Float, shapeCenter: Offset) -> Shader
) {
    private var shapeDelta = 0f
    private var shapeSize = 0f
    private var shapeCenter = Offset.Zero
    /**
     * Null means stale; the next getBrush fills it.
     */
    private var cachedBrush: Brush? = null

    /**
     * Always runs the factory and does not touch the cache.
     */
    fun createShader(): Shader = shaderFactory(shapeSize, shapeDelta, shapeCenter)

    fun getShapeDelta(): Float = shapeDelta

    fun getShapeSize(): Float = shapeSize

    fun getShapeCenter(): Offset = shapeCenter

    /**
     * Example: two calls with no change between them return the same brush. After
     * setShapeSize(20f) on a size of 10f, the next call builds a new one.
     */
    fun getBrush(): Brush = cachedBrush ?: ShaderBrush(createShader()).also { cachedBrush = it }

    fun updateShape(shapeDelta: Float, shapeSize: Float, shapeCenter: Offset): ShapeShaderBrush {
        // All three must match to keep the cache. A NaN never equals itself, so passing one clears
        // the cache on every call.
        if (this.shapeDelta == shapeDelta && this.shapeSize == shapeSize && this.shapeCenter == shapeCenter) {
            return this
        }
        this.shapeDelta = shapeDelta
        this.shapeSize = shapeSize
        this.shapeCenter = shapeCenter
        cachedBrush = null
        return this
    }

    fun setShapeDelta(shapeDelta: Float): ShapeShaderBrush {
        if (this.shapeDelta == shapeDelta) return this
        this.shapeDelta = shapeDelta
        cachedBrush = null
        return this
    }

    fun setShapeSize(shapeSize: Float): ShapeShaderBrush {
        if (this.shapeSize == shapeSize) return this
        this.shapeSize = shapeSize
        cachedBrush = null
        return this
    }

    fun setShapeCenter(shapeCenter: Offset): ShapeShaderBrush {
        if (this.shapeCenter == shapeCenter) return this
        this.shapeCenter = shapeCenter
        cachedBrush = null
        return this
    }

    override fun toString(): String =
        "ShapeShaderBrush(shapeDelta=$shapeDelta, shapeSize=$shapeSize, shapeCenter=$shapeCenter)"
}
