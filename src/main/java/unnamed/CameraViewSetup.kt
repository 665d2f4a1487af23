package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.CameraInfoInternal
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.base.windowadapter.calculateAdaptiveUiValues

/**
 * No-op default for onCreateView.
 */
fun ignoreView(view: BeautyCameraXView) {

}

/**
 * A composable function that hosts a `BeautyCameraXView` inside a `FrameLayout` through [AndroidView]
 * and forwards the camera state observed on the view to [cameraModes].
 *
 * @param fragmentView The `BeautyCameraXView` which is the main view for CameraX preview.
 * @param cameraModes `CameraUiState` instance receiving the current camera state.
 * @param lifecycleOwner `LifecycleOwner` the view's observers are bound to.
 * @param onCreateView Optional callback invoked with the view before its observers are registered. Default does nothing.
 */
@SuppressLint("RestrictedApi")
@Composable
fun CameraViewSetup(
    fragmentView: BeautyCameraXView,
    cameraModes: CameraUiState,
    lifecycleOwner: LifecycleOwner,
    onCreateView: (BeautyCameraXView) -> Unit = ::ignoreView
) {

    val configuration = calculateAdaptiveUiValues()
    // Remembered so the owner tagged on the container stays the same object across recompositions;
    // LaunchedEffect re-dispatches whenever the configuration changes.
    val valuesOwner = remember { AdaptiveUiValuesOwner() }
    LaunchedEffect(configuration) {
        valuesOwner.dispatchValuesChanged(configuration)
    }
    // Function to create and initialize the container view with the camera fragment view
    fun onCreateView(context: Context): FrameLayout {
        val view = FrameLayout(context)
        view.setTag(com.ralbenex.commont.R.id.adaptive_ui_values_ower, valuesOwner)  // attach the adaptive UI values owner

        // Ensure the previous parent of fragmentView doesn't conflict and handle it
        (fragmentView.parent as? ViewGroup)?.removeView(fragmentView) // Remove from old parent if necessary
        // A View can have only one parent, and addView throws if fragmentView is still attached
        // elsewhere, hence the removal above.
        view.addView(fragmentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) // Add fragmentView with full coverage

        return view
    }

    // Update callback: run the caller's setup and register the camera observers
    fun onCreated(frameLayout: FrameLayout) {
        with(fragmentView) {
            // Let the caller customize the view first
            onCreateView(this)
            // With one camera or none, items becomes empty rather than a single entry.
            observeCameraInfoList(lifecycleOwner) { cameraModes.setItems(promoteSecondCamera(it)) }
            observeCameraInfo(lifecycleOwner) {cameraModes.update(fragmentView,it)}
            observeShortType(lifecycleOwner) { cameraModes.setCountdown(it) }
        }
    }
    // Initialize the UI component with camera view
    AndroidView(
        factory = ::onCreateView,
        modifier = Modifier.fillMaxSize(),
        onReset = ::onReset,
        onRelease = ::onRelease
    ) {
        onCreated(it)
    }
}

/**
 * Promotes the second camera information to the front position if available.
 * Returns an empty list when there is at most one camera.
 */
private fun promoteSecondCamera(cameraList: List<CameraInfo>): List<CameraInfo>  {
    if (cameraList.size > 1) {
        // Move the second camera to the front position
        val mutableList = cameraList.toMutableList()
        // For example, [A, B, C] becomes [B, A, C].
        val upscaleLens = mutableList.removeAt(1)
        mutableList.add(0, upscaleLens)
        return mutableList
    } else {
        return emptyList()
    }
}

/**
 * Updates camera modes based on retrieved camera info and configures view states.
 */
private fun CameraUiState.update(view:BeautyCameraXView,cameraInfo: CameraInfo) {
    // Record the camera id and the flash capabilities
    if (cameraInfo is CameraInfoInternal) {
        // cameraId is only on the internal CameraInfo type, which is why RestrictedApi is
        // suppressed.
        this.setErrorMessage(cameraInfo.cameraId)
    }
    this.setHdrEnabled(cameraInfo.hasFlashUnit())
    if (cameraInfo.hasFlashUnit()) {
        this.setExposureIndex(view.getImageCaptureFlashMode())
    } else {
        this.resetModes()
        // Assigned after reset() so the reset cannot overwrite FLASH_MODE_OFF.
        this.setExposureIndex(ImageCapture.FLASH_MODE_OFF)
    }
}

/**
 * A non-null onReset lets AndroidView reuse this view inside reusable containers; here reuse is
 * only logged.
 */
private fun onReset(frameLayout: FrameLayout){
    Logger3.log("CameraViewSetup","onReset called")
}

private fun onRelease(frameLayout: FrameLayout){
    Logger3.log("CameraViewSetup","onRelease called")
}
