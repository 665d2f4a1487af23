package unnamed

import android.net.Uri
import android.util.Rational
import androidx.camera.core.CameraInfo
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture

/**
 * What the camera screen asks of the CameraX beauty camera view: binding and release, capture, lens and selector,
 * flash, timer, ratio, grid, exposure, the shot type, the beauty switch and the frozen-frame mask.
 */
interface BeautyCameraController {
    fun bindCamera()

    suspend fun releaseCameraAsync()

    /** The saved photo's uri, or the failure. */
    suspend fun takePicture(): Result<Uri>

    fun setLensFacing(type: Int)

    fun toggleLensFacing()

    fun setCameraSelector(newCameraInfo: CameraInfo)

    fun setFlashMode(flash: Int)

    /** Null while no camera is bound. */
    fun setExposureCompensationIndex(value: Int): ListenableFuture<Int>?

    fun setTakeDelaySecond(second: Int)

    fun setAspectRatio(ratio: Rational)

    fun setDrawGrid(isDraw: Boolean)

    fun setShortType(type: Int)

    fun observeShortType(lifecycleOwner: LifecycleOwner, observer: Observer<Int>)

    fun observeCameraInfo(lifecycleOwner: LifecycleOwner, observer: Observer<CameraInfo>)

    fun observeCameraInfoList(lifecycleOwner: LifecycleOwner, observer: Observer<List<CameraInfo>>)

    /** Whether the beauty values differ from their defaults. */
    fun observeBeautyState(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>)

    /** false puts the beauty values aside and applies the defaults; true brings them back. */
    fun onBeautyToggled(enabled: Boolean)

    /** True when no beauty values are put aside. */
    fun isBeautyDefault(): Boolean

    fun setBeautyLevel(level: Int)

    /** Told when one beauty switch changes; nothing to do unless the view wants it. */
    fun setBeautyParam(param: Int, level: Boolean) {}

    /** Told when the skin level changes; nothing to do unless the view wants it. */
    fun setSkinLevel(skinLevel: Int, isOnlyFace: Boolean) {}

    fun setFaceUnityEnabled(isEnabled: Boolean)

    fun isFaceUnityEnabled(): Boolean

    fun onFaceDetected(isDetected: Boolean)

    fun onPinch(from: Float, to: Float)

    /** Freezes the current frame over the preview. */
    suspend fun showMask()

    /** Takes the frozen frame away. */
    suspend fun clearImage()
}
