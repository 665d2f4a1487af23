// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker (tasks-vision
// is not served here). No model runs on this host: detect takes the frontal faces OpenCV's Haar cascade finds
// (unnamed.OpenCvBitmaps, as the ML Kit face-detector stand-in does), largest first, up to numFaces, and answers for
// each MediaPipe's 478 normalised landmarks: the canonical face model's 468 vertices (CanonicalFace) laid into the
// face's box, as the cascade frames a face (eyes about 0.38 of the box down, mouth about 0.78, the chin just below
// it), then the two irises (468-472 in the eye of 33 and 133, 473-477 in the other: a centre and four points round
// it). z is 0 and no transformation matrix is given: the callers read neither. The landmark connection sets stay
// empty: no caller folds over them.
package com.google.mediapipe.tasks.vision.facelandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Connection
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import org.bytedeco.opencv.opencv_core.Rect
import unnamed.OpenCvBitmaps
import java.util.Optional
import kotlin.math.abs

class FaceLandmarker private constructor(val options: FaceLandmarkerOptions) : AutoCloseable {

    fun detect(image: MPImage): FaceLandmarkerResult {
        val faces = OpenCvBitmaps.faces(OpenCvBitmaps.gray(image.bitmap)).take(options.numFaces)
        return FaceLandmarkerResult(faces.map { landmarks(it, image.width, image.height) }, Optional.empty())
    }

    private fun landmarks(box: Rect, width: Int, height: Int): List<NormalizedLandmark> {
        val model = CanonicalFace.xy
        fun x(modelX: Float) = (box.x() + box.width() * (0.5f + modelX / 15.5f)) / width
        fun y(modelY: Float) = (box.y() + box.height() * (0.53f - modelY / 17.2f)) / height
        val points = (0 until model.size / 2).mapTo(ArrayList()) { NormalizedLandmark(x(model[2 * it]), y(model[2 * it + 1]), 0f) }
        for ((inner, outer) in listOf(133 to 33, 362 to 263)) {
            val cx = (model[2 * inner] + model[2 * outer]) / 2
            val cy = (model[2 * inner + 1] + model[2 * outer + 1]) / 2
            val r = abs(model[2 * inner] - model[2 * outer]) / 5
            for ((dx, dy) in listOf(0f to 0f, r to 0f, 0f to r, -r to 0f, 0f to -r)) points += NormalizedLandmark(x(cx + dx), y(cy + dy), 0f)
        }
        return points
    }

    override fun close() {}

    class FaceLandmarkerOptions private constructor(
        val baseOptions: BaseOptions?,
        val runningMode: RunningMode,
        val numFaces: Int,
    ) {
        class Builder {
            private var baseOptions: BaseOptions? = null
            private var runningMode = RunningMode.IMAGE
            private var numFaces = 1
            fun setBaseOptions(options: BaseOptions): Builder = apply { baseOptions = options }
            fun setRunningMode(mode: RunningMode): Builder = apply { runningMode = mode }
            fun setNumFaces(count: Int): Builder = apply { numFaces = count }
            fun setMinFacePresenceConfidence(value: Float): Builder = this
            fun setMinTrackingConfidence(value: Float): Builder = this
            fun setMinFaceDetectionConfidence(value: Float): Builder = this
            fun setOutputFaceBlendshapes(value: Boolean): Builder = this
            fun setOutputFacialTransformationMatrixes(value: Boolean): Builder = this
            fun build(): FaceLandmarkerOptions = FaceLandmarkerOptions(baseOptions, runningMode, numFaces)
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        @JvmField val FACE_LANDMARKS_CONNECTORS: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_FACE_OVAL: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_LEFT_EYE: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_LEFT_EYE_BROW: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_LEFT_IRIS: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_LIPS: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_RIGHT_EYE: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_RIGHT_EYE_BROW: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_RIGHT_IRIS: Set<Connection> = emptySet()
        @JvmField val FACE_LANDMARKS_TESSELATION: Set<Connection> = emptySet()

        @JvmStatic
        fun createFromOptions(context: Context, options: FaceLandmarkerOptions): FaceLandmarker = FaceLandmarker(options)
    }
}

class FaceLandmarkerResult internal constructor(
    private val faceLandmarks: List<List<NormalizedLandmark>>,
    private val matrixes: Optional<List<FloatArray>>,
) {
    fun faceLandmarks(): List<List<NormalizedLandmark>> = faceLandmarks
    fun facialTransformationMatrixes(): Optional<List<FloatArray>> = matrixes
}
