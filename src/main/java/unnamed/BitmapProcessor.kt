package unnamed

import android.content.Context
import android.graphics.Bitmap

/**
 * A face landmark detector that works on a bitmap; [FaceLandmarkDetector] is the real one and
 * [CachedImageFilter] wraps one to keep its first result.
 */
interface BitmapProcessor {
    val id: String
    val displayName: String

    /** Detects the faces of [bitmap], up to [DetectionOptions.maxFaces]. */
    suspend fun detectWithOptions(context: Context, bitmap: Bitmap, options: DetectionOptions): FaceLandmarkResult

    /** Detects one face. */
    suspend fun detect(context: Context, bitmap: Bitmap): FaceLandmarkResult =
        detectWithOptions(context, bitmap, DetectionOptions(1))
}

data class DetectionOptions(val maxFaces: Int)
