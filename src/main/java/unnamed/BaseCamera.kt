package unnamed

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException

/** Camera state shared by the concrete camera implementations. */
abstract class BaseCamera {

    var surfaceTexture: SurfaceTexture? = null

    /**
     * Camera facing type.
     *
     * @see CameraFacing
     */
    var facing: CameraFacing = CameraFacing.CAMERA_FRONT

    /** Preview width. */
    var previewWidth = 1280

    /** Preview height. */
    var previewHeight = 720

    /** Orientation of the camera currently facing. */
    var orientation = CAMERA_FRONT_ORIENTATION

    /**
     * Back facing camera orientation.
     *
     * @see frontOrientation
     */
    var backOrientation = CAMERA_BACK_ORIENTATION

    /**
     * Front facing camera orientation.
     *
     * @see backOrientation
     */
    var frontOrientation = CAMERA_FRONT_ORIENTATION

    /** Camera state: running. */
    var isRunning = false

    /** Camera state: recording. */
    var isRecording = false

    /** Camera state: switching. */
    var isSwitching = false

    var displayRotation = 0

    var quality = 100

    /** The id of camera */
    var cameraId: Int = 0

    /**
     * Declared so Java callers must handle the camera2 CameraAccessException.
     */
    @Throws(CameraAccessException::class)
    abstract fun openCamera()

    abstract fun stopCamera()

    abstract fun releaseCamera()

    abstract fun setPreviewSize(width: Int, height: Int)

    abstract fun configure(
        width: Int, height: Int, x: Float, y: Float,
        size: Int
    )

    abstract val minZoom: Float

    abstract val maxZoom: Float

    abstract fun setZoom(scale: Float)

    abstract fun setExposure(exposure: Float)

    /** Switch between back and front cameras.  */
    fun switchCamera() {
        // The flag stays true across the whole release and reopen sequence.
        isSwitching = true
        facing =
            if (facing === CameraFacing.CAMERA_FRONT) {
                CameraFacing.CAMERA_BACK
            } else {
                CameraFacing.CAMERA_FRONT
            }
        // Chosen after facing flips, from the per-facing values, so reopenCamera sees both
        // updated.
        orientation =
            if (facing === CameraFacing.CAMERA_FRONT) {
                frontOrientation
            } else {
                backOrientation
            }
        // The current camera is released before reopenCamera opens the other facing.
        releaseCamera()
        reopenCamera()
        isSwitching = false
    }

    abstract fun reopenCamera()

    /** Constants definition */
    companion object {
        /** Log tag. */
        const val TAG = "KIT_BaseCamera"

        /** The front orientation for the front facing camera. */
        const val CAMERA_FRONT_ORIENTATION = 270

        /** The back orientation for the back facing camera. */
        const val CAMERA_BACK_ORIENTATION = 90

        const val BUFFER_COUNT = 3
    }
}
