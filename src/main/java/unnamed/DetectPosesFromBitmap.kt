/*
 * Extension that detects body poses in a bitmap. An empty bitmap is reported through fail and
 * returns null. Otherwise a landmarker is created and closed by use. Detection runs on the IO
 * dispatcher. Each landmark set becomes a feature array, sorted by primary then secondary.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.google.mediapipe.framework.image.BitmapImageBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PoseDetector.detectPosesFromBitmap(
    bitmap: Bitmap,
    context: Context,
): List<BodyPose>? {
    if (bitmap.width <= 0 || bitmap.height <= 0) {
        fail("Bitmap is empty")
        return null
    }
    return createLandmarker(context.applicationContext).use { landmarker ->
        val mpImage = BitmapImageBuilder(bitmap).build()
        val result = withContext(Dispatchers.IO) {
            landmarker.detect(mpImage)
        }

        val features = result.landmarks()
            .map { PoseDetector.toFeatures(it) }
            .sortedWith(compareBy<FloatArray>({ PoseDetector.primary(it) }, { PoseDetector.secondary(it) }))

        // Throws IllegalArgumentException when nothing is found; because it is inside use, the
        // landmarker is still closed.
        require(features.isNotEmpty()) { "No pose detected" }

        // Indices follow the sorted order, not the detector's original order.
        features.mapIndexed { index, fs ->
            BodyPose(fs, index)
        }
    }
}
