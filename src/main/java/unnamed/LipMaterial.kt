/*
 * Immutable description of a lip style's shader: fragment shader source, the textures it needs,
 * and uniform values grouped by type, each map keyed by string.
 */
package unnamed

data class LipMaterial(
    val style: LipStyle,
    val fragmentShader: String,
    val requiredTextures: List<TextureKind>,
    val textureUniforms: Map<String, TextureKind>,
    val scalarUniforms: Map<String, Float>,
    val intUniforms: Map<String, Int>,
    val vec2Uniforms: Map<String, PointF2D>,
    val vec2ArrayUniforms: Map<String, FloatArray>,
    val colorUniforms: Map<String, ColorRgba>,
)
