package unnamed

/**
 * 口红效果准备数据
 *
 * 包含渲染口红效果所需的材质和纹理资源
 */
data class LipPreparedEffect internal constructor(
    val material: LipMaterial,
    val textures: FaceMesh
)
