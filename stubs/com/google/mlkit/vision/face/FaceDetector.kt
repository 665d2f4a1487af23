// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector (not served by any registry).
// Hands on to OpenCV's face detection (org.bytedeco:opencv, the Haar cascades that ship with it): each frontal face
// found is a Face, largest first; with LANDMARK_MODE_ALL its eyes (the eye cascade in the face's upper half) are the
// LEFT_EYE (the subject's left, the right one in the picture) and RIGHT_EYE landmarks. The head's turn is estimated
// from how far the eyes' middle lies off the face's middle (0 without both eyes). The other landmarks, contours and
// classifications need ML Kit's models, which no served package has: they stay absent.
package com.google.mlkit.vision.face

import android.graphics.PointF
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import org.bytedeco.opencv.global.opencv_core
import org.bytedeco.opencv.opencv_core.Mat
import org.bytedeco.opencv.opencv_core.RectVector
import org.bytedeco.opencv.opencv_core.Size
import unnamed.OpenCvBitmaps
import java.io.Closeable
import kotlin.math.asin
import kotlin.math.max

class FaceDetector internal constructor(val options: FaceDetectorOptions) : Closeable {
    @Volatile
    private var closed = false

    fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(IllegalStateException("FaceDetector is closed"))
        return try {
            Tasks.forResult(synchronized(OpenCvBitmaps.cascades) { detect(image) })
        } catch (e: Exception) {
            Tasks.forException(e)
        } catch (e: LinkageError) {
            Tasks.forException(IllegalStateException("OpenCV cannot load here", e))
        }
    }

    override fun close() {
        closed = true
    }

    private fun detect(image: InputImage): List<Face> {
        var gray = OpenCvBitmaps.gray(image.bitmapInternal)
        val turn = when (image.rotationDegrees) {
            90 -> opencv_core.ROTATE_90_CLOCKWISE
            180 -> opencv_core.ROTATE_180
            270 -> opencv_core.ROTATE_90_COUNTERCLOCKWISE
            else -> -1
        }
        if (turn >= 0) gray = Mat().also { opencv_core.rotate(gray, it, turn) }
        return OpenCvBitmaps.faces(gray).map { box ->
            val eyes = if (options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) eyes(gray, box) else emptyList()
            val yaw = if (eyes.size == 2) {
                val offset = ((eyes[0].position.x + eyes[1].position.x) / 2 - (box.x() + box.width() / 2f)) / (box.width() / 2f)
                Math.toDegrees(asin(offset.coerceIn(-1f, 1f).toDouble())).toFloat()
            } else 0f
            Face(yaw, eyes)
        }
    }

    /** The two largest eyes in the face's upper half, one a side, as the subject's left and right eye. */
    private fun eyes(gray: Mat, box: org.bytedeco.opencv.opencv_core.Rect): List<FaceLandmark> {
        val upper = org.bytedeco.opencv.opencv_core.Rect(box.x(), box.y(), box.width(), box.height() / 2)
        val found = RectVector()
        val minSide = max(8, box.width() / 8)
        OpenCvBitmaps.cascade(EYES).detectMultiScale(gray.apply(upper), found, 1.1, 3, 0, Size(minSide, minSide), Size())
        val middle = box.width() / 2f
        val centres = (0 until found.size()).map { found.get(it) }.sortedByDescending { it.width() * it.height() }
            .map { PointF(box.x() + it.x() + it.width() / 2f, box.y() + it.y() + it.height() / 2f) }
        val inPicture = box.x() + middle
        val onRight = centres.firstOrNull { it.x >= inPicture } ?: return emptyList()
        val onLeft = centres.firstOrNull { it.x < inPicture } ?: return emptyList()
        return listOf(FaceLandmark(FaceLandmark.LEFT_EYE, onRight), FaceLandmark(FaceLandmark.RIGHT_EYE, onLeft))
    }

    private companion object {
        const val EYES = "haarcascade_eye.xml"
    }
}
