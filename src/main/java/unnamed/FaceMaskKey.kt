package unnamed

/**
 * 人脸蒙版缓存键：输出尺寸、蒙版尺寸和脸部区域。
 */
data class FaceMaskKey(
    val outputWidth: Int,
    val outputHeight: Int,
    val maskWidth: Int,
    val maskHeight: Int,
    val faces: List<FaceMaskRegion>
)
