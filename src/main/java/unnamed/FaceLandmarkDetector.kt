/*
 * Wraps the MediaPipe Face Landmarker as a BitmapProcessor that finds face landmarks in a single
 * Bitmap. Each detection call builds a fresh image-mode landmarker from the bundled model asset
 * and runs it on the IO dispatcher. The landmarker is closed afterwards, and each face found is
 * wrapped in a FaceInfo that pairs its landmarks with an optional transformation matrix. detect
 * and detectWithOptions flatten those landmarks into x,y float arrays for FaceLandmarkResult,
 * while FaceInfo's folds walk MediaPipe connection sets. No landmarker is kept between calls, and
 * every detection path throws IllegalArgumentException when no face is found.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.components.containers.Connection
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import kotlin.jvm.optionals.getOrNull
import kotlin.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * MediaPipe Face Landmarker wrapper.
 */
class FaceLandmarkDetector : BitmapProcessor {

    override val id: String = "mediapipe"
    override val displayName: String = "MediaPipe"

    companion object {
        /**
         * Path of the model inside the app's assets, read by BaseOptions each time
         * createLandmarker runs.
         */
        const val modelAssetPath = "model/face_landmarker.task"

        /**
         * Landmark indices outlining the face oval
         */
        private val faceOvalIndices = intArrayOf(
            10, 338, 297, 332, 284, 251, 389, 356, 454, 323, 361, 288, 397,
            365, 379, 378, 400, 377, 152, 148, 176, 149, 150, 136, 172, 58,
            132, 93, 234, 127, 162, 21, 54, 103, 67, 109
        )

        // === Utility Methods ===

        @JvmStatic
        fun copyFaceOvalIndices(): IntArray = faceOvalIndices.copyOf()

        // === Geometry Helper Functions ===

        /**
         * Convert MediaPipe normalized landmarks to flat [x0,y0,x1,y1,...]
         */
        @JvmStatic
        fun landmarksToXyPairs(landmarks: List<NormalizedLandmark>): FloatArray {
            // GeometryHelper receives the count plus per-index accessors, so no intermediate list
            // is built; for example, 3 landmarks give 6 floats laid out as x0,y0,x1,y1,x2,y2.
            return GeometryHelper.toXy(
                count = landmarks.size,
                x = { i -> landmarks[i].x() },
                y = { i -> landmarks[i].y() }
            )
        }

        /**
         * Convert MediaPipe normalized landmarks to flat [x0,y0,z0,x1,y1,z1,...]
         */
        @JvmStatic
        fun landmarksToXyzTriples(landmarks: List<NormalizedLandmark>): FloatArray {
            // Same as landmarksToXyPairs but with z appended, so 3 landmarks give 9 floats.
            return GeometryHelper.toXyz(
                count = landmarks.size,
                x = { i -> landmarks[i].x() },
                y = { i -> landmarks[i].y() },
                z = { i -> landmarks[i].z() }
            )
        }
    }

    /**
     * Create a single-image landmarker that detects up to [maxFaces] faces
     */
    fun createLandmarker(context: Context, maxFaces: Int): FaceLandmarker {
        val baseOptions = BaseOptions.builder()
            .setModelAssetPath(modelAssetPath)
            .build()

        // Uses IMAGE running mode, which serves single detect calls on still images. The face
        // count is clamped so that 0 or negative values become 1. All three confidence thresholds
        // are 0.5, and blendshapes and transformation matrices are not requested.
        val options = FaceLandmarker.FaceLandmarkerOptions.builder()
            .setBaseOptions(baseOptions)
            .setRunningMode(RunningMode.IMAGE)
            .setNumFaces(maxFaces.coerceAtLeast(1))
            .setMinFacePresenceConfidence(0.5f)
            .setMinTrackingConfidence(0.5f)
            .setMinFaceDetectionConfidence(0.5f)
            .setOutputFaceBlendshapes(false)
            .setOutputFacialTransformationMatrixes(false)
            .build()

        // The application context is passed rather than the given one, so the landmarker does not
        // hold onto an Activity. The caller owns the returned landmarker and must close it.
        return FaceLandmarker.createFromOptions(context.applicationContext, options)
    }

    /**
     * Holds one detected face. The matrix is null when the result carries no matrix for this
     * face's index.
     */
    data class FaceInfo(
        val faceLandmarks: List<NormalizedLandmark>,
        val facialTransformationMatrix: FloatArray?
    ) {
        /**
         * Fold over the given connections, passing the start and end landmark of each
         */
        inline fun <R> foldConnections(
            connections: Set<Connection>,
            initial: R,
            transform: (R, NormalizedLandmark, NormalizedLandmark) -> R
        ): R {
            var acc = initial
            for (connection in connections) {
                // Each connection's start and end must be valid indices into faceLandmarks, or an
                // IndexOutOfBoundsException is thrown. Pairs are visited in the set's iteration
                // order, with the accumulator threaded through each transform call.
                acc = transform(acc, faceLandmarks[connection.start()], faceLandmarks[connection.end()])
            }
            return acc
        }

        /**
         * Each fold below picks one of MediaPipe's predefined connection sets and delegates to
         * foldConnections. For example, foldLips with initial 0 and a transform returning acc + 1
         * counts the lip connections.
         */
        fun <R> foldConnectors(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_CONNECTORS, initial, transform)

        fun <R> foldFaceOval(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_FACE_OVAL, initial, transform)

        fun <R> foldLeftEye(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_LEFT_EYE, initial, transform)

        fun <R> foldLeftEyeBrow(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_LEFT_EYE_BROW, initial, transform)

        fun <R> foldLeftIris(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_LEFT_IRIS, initial, transform)

        fun <R> foldLips(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_LIPS, initial, transform)

        fun <R> foldRightEye(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_RIGHT_EYE, initial, transform)

        fun <R> foldRightEyeBrow(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_RIGHT_EYE_BROW, initial, transform)

        fun <R> foldRightIris(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_RIGHT_IRIS, initial, transform)

        fun <R> foldTesselation(initial: R, transform: (R, NormalizedLandmark, NormalizedLandmark) -> R): R =
            foldConnections(FaceLandmarker.FACE_LANDMARKS_TESSELATION, initial, transform)

        /**
         * Overridden because the default data-class equality compares FloatArray by reference. Two
         * FaceInfos with equal landmarks and equal matrix contents must compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as FaceInfo
            if (faceLandmarks != other.faceLandmarks) return false
            // contentEquals on nullable arrays is true when both are null, and false when only one
            // is null.
            return facialTransformationMatrix.contentEquals(other.facialTransformationMatrix)
        }

        /**
         * Kept consistent with equals by hashing the matrix contents; a null matrix contributes 0.
         */
        override fun hashCode(): Int {
            var result = faceLandmarks.hashCode()
            result = 31 * result + (facialTransformationMatrix?.contentHashCode() ?: 0)
            return result
        }
    }

    /**
     * Uses only the first face, flattened to x,y pairs. Throws when no face is detected.
     */
    override suspend fun detect(context: Context, bitmap: Bitmap): FaceLandmarkResult {
        val faceInfo = detectFirstFace(context, bitmap)
        val xyPairs = landmarksToXyPairs(faceInfo.faceLandmarks)

        return FaceLandmarkResult(
            detectorId = id,
            detectorName = displayName,
            landmarks = xyPairs,
            extraLandmarks = faceInfo.facialTransformationMatrix
        )
    }

    override suspend fun detectWithOptions(
        context: Context,
        bitmap: Bitmap,
        options: DetectionOptions
    ): FaceLandmarkResult {
        // Faces are returned in MediaPipe's result order, and each face's faceIndex is its
        // position in that list.
        val faces = detectAllFaces(context, bitmap, options.maxFaces)

        return FaceLandmarkResult(
            detectorId = id,
            detectorName = displayName,
            faces = faces.mapIndexed { index, faceInfo ->
                FaceLandmarks(
                    faceIndex = index,
                    landmarks = landmarksToXyPairs(faceInfo.faceLandmarks),
                    extraLandmarks = faceInfo.facialTransformationMatrix
                )
            }
        )
    }

    /**
     * Detect the first face and return its landmarks and optional transformation matrix
     */
    suspend fun detectFirstFace(context: Context, bitmap: Bitmap): FaceInfo {
        // Requests a single face; first() cannot fail here because detectAllFaces throws on an
        // empty result.
        return detectAllFaces(context, bitmap, 1).first()
    }

    /**
     * Detect first face and return flat XYZ triples
     */
    suspend fun detectXyPairs(context: Context, bitmap: Bitmap): FloatArray {
        // Returns x,y,z triples rather than pairs, so the array is three floats per landmark.
        val faceInfo = detectFirstFace(context, bitmap)
        return landmarksToXyzTriples(faceInfo.faceLandmarks)
    }

    /**
     * Detect all faces (up to [maxFaces]) and return each face's landmarks and optional transformation matrix
     */
    suspend fun detectAllFaces(context: Context, bitmap: Bitmap, maxFaces: Int): List<FaceInfo> {
        // A new landmarker is built on every call, so repeated calls pay model loading each time.
        val landmarker = createLandmarker(context, maxFaces.coerceAtLeast(1))
        // use closes the landmarker on both a normal return and a thrown exception, including the
        // no-face exception below.
        return landmarker.use { lm ->
            val mpImage = BitmapImageBuilder(bitmap).build()
            // The blocking native detect runs on Dispatchers.IO, so the calling coroutine's thread
            // is not blocked.
            val result = withContext(Dispatchers.IO) { lm.detect(mpImage) }

            val faceLandmarks = result.faceLandmarks()
            // An empty result becomes an exception rather than an empty list, so callers never see
            // zero faces.
            if (faceLandmarks.isEmpty()) {
                throw IllegalArgumentException("No face detected")
            }

            // A missing Optional becomes an empty list. getOrNull(index) then yields null for each
            // face that has no matrix at that index, for example when there are two faces but only
            // one matrix.
            val transforms = result.facialTransformationMatrixes().getOrNull() ?: emptyList()
            faceLandmarks.mapIndexed { index, landmarks ->
                FaceInfo(
                    faceLandmarks = landmarks,
                    facialTransformationMatrix = transforms.getOrNull(index)
                )
            }
        }
    }
}
