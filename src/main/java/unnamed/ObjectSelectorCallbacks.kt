/*
 * Bundles handlers for detection results, detection errors, whole or per-outline selection changes
 * and invalidation, each defaulting to a no-op.
 */
package unnamed

import com.ralbenex.commont.detection.DetectionOutline

data class ObjectSelectorCallbacks(
    val onEmptyDetect: () -> Unit = {},
    val onDetectSuccess: (List<DetectionOutline>) -> Unit = {},
    val onDetectError: (Throwable) -> Unit = {},
    val onAll: (Boolean) -> Unit = {},
    val onPart: (DetectionOutline, Boolean) -> Unit = { _, _ -> },
    val invalidate: () -> Unit = {},
)
