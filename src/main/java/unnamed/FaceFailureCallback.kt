/*
 * Ends a face check whose ML Kit task failed by resuming the waiting continuation with false.
 */
package unnamed

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// 人脸检测失败处理
class FaceFailureCallback(
    private val continuation: CancellableContinuation<Boolean>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // 检测失败时返回 false
        continuation.resume(false)
    }
}
