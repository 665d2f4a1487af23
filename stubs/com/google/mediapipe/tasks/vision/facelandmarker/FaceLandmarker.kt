// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker (tasks-vision
// is not served here). No model runs on this host: detect finds no face, and the landmark
// connection sets are empty.
package com.google.mediapipe.tasks.vision.facelandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Connection
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.util.Optional

class FaceLandmarker private constructor(val options: FaceLandmarkerOptions) : AutoCloseable {

    fun detect(image: MPImage): FaceLandmarkerResult = FaceLandmarkerResult(emptyList(), Optional.empty())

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
