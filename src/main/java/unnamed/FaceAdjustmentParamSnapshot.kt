/*
 * A value type that pairs a parameter name with a map from face id to intensity. Its equality and
 * its text form are built by walking the map's entries one by one, so they do not depend on which
 * map instance holds them.
 */
package unnamed

import androidx.collection.IntFloatMap

/**
 * 人脸调节参数快照类
 *
 * 用于存储和管理人脸相关参数的状态，包括参数名称和每个人脸对应的强度值。
 *
 * @param param 参数名称标识
 * @param faceIdToIntensity 存储人脸ID到参数值的映射，使用IntFloatMap实现高效存储
 */
class FaceAdjustmentParamSnapshot(
    val param: String,
    val faceIdToIntensity: IntFloatMap
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FaceAdjustmentParamSnapshot) return false
        if (param != other.param) return false
        // When the sizes are equal and every key here is found in the other map with the same
        // float, the key sets must match, so no reverse pass is needed. A missing key leaves
        // equals through the non-local return. A NaN intensity never equals itself, so any
        // snapshot holding one is unequal to all snapshots except itself.
        if (faceIdToIntensity.size != other.faceIdToIntensity.size) return false
        // 逐个比较每个人脸的强度值
        faceIdToIntensity.forEach { faceId, intensity ->
            if (other.faceIdToIntensity.getOrElse(faceId) { return false } != intensity) return false
        }
        return true
    }

    override fun hashCode(): Int {
        return param.hashCode() * 31 + faceIdToIntensity.hashCode()
    }

    /**
     * Produces, for example, "FaceAdjustmentParamSnapshot(param=p, faceIdToIntensity={1: 0.5, 2:
     * 0.3, })". Each entry keeps its trailing comma and space.
     */
    override fun toString(): String {
        val builder = StringBuilder("FaceAdjustmentParamSnapshot(param=$param, faceIdToIntensity={")
        faceIdToIntensity.forEach { faceId, intensity ->
            builder.append("$faceId: $intensity, ")
        }
        return builder.append("})").toString()
    }
}
