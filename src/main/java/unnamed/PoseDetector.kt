package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker

/**
 * Finds body poses on a bitmap with the MediaPipe pose landmarker whose model [outcome] names.
 * [threshold], [filterThreshold] and [trackingThreshold] are the landmarker's pose detection,
 * pose presence and tracking confidences; [index] is the caller's number for this detector.
 */
class PoseDetector @JvmOverloads constructor(
    val outcome: Outcome,
    val index: Int = 0,
    val threshold: Float = 0.5f,
    val filterThreshold: Float = 0.5f,
    val trackingThreshold: Float = 0.5f,
) {

    /** A prepared pose model: its path (an asset name or a file) and a label for logs. */
    data class Outcome(val modelPath: String, val label: String) {
        companion object {
            @JvmStatic
            fun create(modelPath: String, label: String): Outcome = Outcome(modelPath, label)
        }
    }

    /** A single-image landmarker for the model; the caller closes it. */
    fun createLandmarker(context: Context): PoseLandmarker {
        val baseOptions = BaseOptions.builder()
            .setModelAssetPath(outcome.modelPath)
            .build()
        val options = PoseLandmarker.PoseLandmarkerOptions.builder()
            .setBaseOptions(baseOptions)
            .setRunningMode(RunningMode.IMAGE)
            .setMinPoseDetectionConfidence(threshold)
            .setMinPosePresenceConfidence(filterThreshold)
            .setMinTrackingConfidence(trackingThreshold)
            .build()
        return PoseLandmarker.createFromOptions(context, options)
    }

    /** The poses on [bitmap], ranked as detectPosesFromBitmap ranks them; none for an empty bitmap. */
    suspend fun detect(context: Context, bitmap: Bitmap): List<BodyPose> =
        detectPosesFromBitmap(bitmap, context) ?: emptyList()

    fun fail(message: String) {
        Log.e(TAG, "${outcome.label}: $message")
    }

    companion object {
        private const val TAG = "PoseDetector"

        /** Landmarks as flat x,y pairs normalised to the image. */
        @JvmStatic
        fun toFeatures(landmarks: List<NormalizedLandmark>): FloatArray {
            val features = FloatArray(landmarks.size * 2)
            landmarks.forEachIndexed { i, landmark ->
                features[i * 2] = landmark.x()
                features[i * 2 + 1] = landmark.y()
            }
            return features
        }

        /** The mean x of the pairs: poses are ordered left to right first. */
        @JvmStatic
        fun primary(features: FloatArray): Float = mean(features, 0)

        /** The mean y of the pairs: then top to bottom. */
        @JvmStatic
        fun secondary(features: FloatArray): Float = mean(features, 1)

        private fun mean(features: FloatArray, offset: Int): Float {
            val count = features.size / 2
            if (count == 0) return 0f
            var sum = 0f
            for (i in 0 until count) sum += features[i * 2 + offset]
            return sum / count
        }
    }
}
