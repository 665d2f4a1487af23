/*
 * Resumes the waiting face check with true when ML Kit reports at least one face, and false for
 * null or empty.
 */
package unnamed

import com.google.mlkit.vision.face.Face
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// 人脸检测结果处理器
class FaceDetectionCallback(
    private val continuation: CancellableContinuation<Boolean>
) {
    fun onFacesDetected(faces: List<Face>?) {
        // 检查是否检测到人脸
        val hasFace = !faces.isNullOrEmpty()
        continuation.resume(hasFace)
    }
}
