package unnamed

import androidx.compose.ui.geometry.Rect

/**
 * faceIndex 当前索引的脸
 * params 当前脸的params
 * hasCustomizedParams 当前脸是否已使用自定义参数
 */
data class SingleFaceParams(
    val faceIndex: Int,
    val params: FaceBeautyParams,
    val hasCustomizedParams: Boolean,
    val maskMarkColor: Byte,
    val rect: Rect
)
