// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker (tasks-vision
// is not served here). No model runs on this host: detect finds no pose.
package com.google.mediapipe.tasks.vision.poselandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode

class PoseLandmarker private constructor(val options: PoseLandmarkerOptions) : AutoCloseable {

    fun detect(image: MPImage): PoseLandmarkerResult = PoseLandmarkerResult(emptyList())

    override fun close() {}

    class PoseLandmarkerOptions private constructor(val baseOptions: BaseOptions?, val runningMode: RunningMode) {
        class Builder {
            private var baseOptions: BaseOptions? = null
            private var runningMode = RunningMode.IMAGE
            fun setBaseOptions(options: BaseOptions): Builder = apply { baseOptions = options }
            fun setRunningMode(mode: RunningMode): Builder = apply { runningMode = mode }
            /**
             * These threshold setters drop their values in this stub, whereas MediaPipe's builder
             * keeps them for detection.
             */
            fun setMinPoseDetectionConfidence(value: Float): Builder = this
            fun setMinPosePresenceConfidence(value: Float): Builder = this
            fun setMinTrackingConfidence(value: Float): Builder = this
            fun build(): PoseLandmarkerOptions = PoseLandmarkerOptions(baseOptions, runningMode)
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        /**
         * The context and model path go unused here, whereas MediaPipe loads the model file when
         * the landmarker is created.
         */
        @JvmStatic
        fun createFromOptions(context: Context, options: PoseLandmarkerOptions): PoseLandmarker = PoseLandmarker(options)
    }
}

class PoseLandmarkerResult internal constructor(private val landmarks: List<List<NormalizedLandmark>>) {
    fun landmarks(): List<List<NormalizedLandmark>> = landmarks
}
