package unnamed

import android.net.Uri
import android.util.Rational
import androidx.camera.core.CameraInfo
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture

/**
 * What the camera screen and its overlay ask of the beauty camera view: capture, lens and selector, flash, timer,
 * ratio, grid, focus, exposure, the shot type, the beauty state and the preview's pause and snapshot.
 */
interface BeautyControl {
    fun setShortType(i: Int)

    /** True when no beauty values are put aside for [recoverBeauty]. */
    fun hasNoSavedBeauty(): Boolean

    /** false puts the current beauty values aside and applies the defaults; true brings them back. */
    fun recoverBeauty(isRecovery: Boolean)

    fun observeShotType(lifecycleOwner: LifecycleOwner, observer: Observer<Int>)

    fun observeCameraInfo(lifecycleOwner: LifecycleOwner, observer: Observer<CameraInfo>)

    fun observeCameraInfos(lifecycleOwner: LifecycleOwner, observer: Observer<List<CameraInfo>>)

    /** Whether the beauty values differ from their defaults. */
    fun observeVipState(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>)

    suspend fun clearPreviewSnapshot()

    suspend fun showPreviewSnapshot()

    suspend fun stopPreview()

    fun resumePreview()

    fun setPreviewActive(isActive: Boolean)

    /** Null while no camera is bound. */
    fun setExposureCompensationIndex(index: Int): ListenableFuture<Int>?

    fun setTakeDelaySecond(value: Int)

    fun setLensFacing(lensFacing: Int)

    fun switchCamera()

    fun setCameraSelector(cameraSelector: CameraInfo)

    fun setFlashMode(flashMode: Int)

    fun setAspectRatio(aspectRatio: Rational)

    fun setDrawGrid(isDrawGrid: Boolean)

    /** Focuses and meters at a point of the preview, in view pixels. */
    fun focusAt(x: Float, y: Float)

    fun selectBeautyItem(viewId: Int)

    /** Told while a beauty slider moves; nothing to do unless the view wants it. */
    fun onBeautyValueChanging(value: Int, flag: Boolean) {}

    /** Told when a beauty slider is let go; nothing to do unless the view wants it. */
    fun onBeautyValueChanged(value: Int, flag: Boolean) {}

    /** The saved photo's uri, or the failure. */
    suspend fun takePicture(): Result<Uri>

    fun getFace16BeautyStatus(): Boolean

    fun setShowLockDialog(isShow: Boolean)
}
