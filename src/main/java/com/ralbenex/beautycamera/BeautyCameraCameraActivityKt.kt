/*
 * Builds the camera screen: it asks for the camera permission, binds a BeautyCameraXView once the
 * answer arrives and places one shared preview inside a wide or a portrait layout. A shutter tap
 * runs takePicture. A lock flag in uiState blocks overlapping captures, and changed beauty
 * settings can route to an unlock check that ends without a photo. Otherwise the captured uri, the
 * view margins and the orientation become a BeautyCameraResultRequest for onResult. Beauty data is
 * cached on ON_PAUSE and again on dispose, both launched on ProcessCoroutineScope rather than the
 * composition's scope.
 */
package com.ralbenex.beautycamera

import android.Manifest
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.beautycamera.ui.BeautyCameraPortraitScreen
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.UnlockDiscountAsyncDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import unnamed.AppFeatures
import unnamed.AppLog
import unnamed.BeautyCameraSettings
import unnamed.CameraViewSetup
import unnamed.CameraUiState
import unnamed.FaceBeautyStore
import unnamed.InAppPurchaseTracker
import unnamed.PermissionHelper
import unnamed.ProcessCoroutineScope
import unnamed.TraceLog
import unnamed.VipManager
import unnamed.WideCameraScreen

/**
 * Camera screen content: requests the camera permission, binds the camera view
 * and switches between the wide and the portrait layout.
 */
@Composable
fun BeautyCameraCameraContent(
    view: BeautyCameraXView,
    uiState: CameraUiState,
    onBack: () -> Unit,
    onResult: (BeautyCameraResultRequest) -> Unit
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()

    // Local to this composable, so it captures scope, context and view. The lock is set before the
    // coroutine starts and cleared only in its finally block, so a second tap is ignored until
    // every path ends, including the early returns.
    fun takePicture() {
        if (uiState.isLockEnabled()) return
        BeautyCameraSettings.INSTANCE.takePhoto()
        uiState.setLockEnabled(true)
        uiState.resetModes()
        scope.launch {
            try {
                // The result sets the grid flag. When it is false, the unlock branch is skipped
                // and the code goes straight to capture.
                val contentVisible = view.faceBeautyDataFactory.hasChangedBeauty()
                uiState.setGridEnabled(contentVisible)
                view.refreshBeautyState()
                if (contentVisible) {
                    InAppPurchaseTracker.setSourceCode(12)
                    // If the context is not a BaseComposeActivity, no unlock check happens and
                    // capture goes ahead even with changed beauty settings.
                    val baseActivity = context as? BaseComposeActivity
                    if (baseActivity != null) {
                        // A true result ends the coroutine below without a photo. A false result
                        // falls through to capture.
                        val unlocked = UnlockHelper.checkUnlock(10, baseActivity)
                        if (unlocked) {
                            // 检查优惠弹窗是否需要显示
                            if (UnlockDiscountAsyncDialog.isGiveUp() && !VipManager.getInstance().isVip()) {
                                AppLog.log("give up")
                                // Beauty is switched off on the data factory, and the view is
                                // refreshed so it matches. Then vipQualifiedCount in the histogram
                                // goes up by one.
                                view.faceBeautyDataFactory.setEnabled(false)
                                view.refreshBeautyState()
                                uiState.getHistogram().vipQualifiedCount++
                            }
                            // No picture is taken on this path
                            return@launch
                        }
                    }
                }

                AppLog.log("test_", "takePicture======")
                val result = view.takePicture()
                AppLog.log("test_", result)
                // A failed result ends the coroutine without logging a cause. Because of this
                // check, getOrThrow on the next line cannot throw.
                if (!result.isSuccess) return@launch
                val uri = result.getOrThrow()
                // A failure to show the mask is only logged, so releasing the camera and
                // delivering the result still happen.
                try {
                    view.showMask()
                } catch (exception: Exception) {
                    AppLog.log("BeautyCameraCameraActivity", "Error showing mask: ${exception.message}")
                }
                try {
                    // If releasing throws, the exception is reported and the code waits 200 ms
                    // before building the request.
                    view.releaseCameraAsync()
                } catch (exception: Exception) {
                    AppFeatures.reportException(exception)
                    delay(200.milliseconds)
                }
                val margins: Rect = view.margins
                // The orientation is read from the resources configuration at capture time, not
                // from the layoutType chosen below.
                val request = BeautyCameraResultRequest(
                    capturedUri = uri,
                    margins = margins,
                    capturedInPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                )
                onResult.invoke(request)
            } finally {
                uiState.setLockEnabled(false)
            }
        }
    }

    // Handle back button press
    BackHandler {
        onBack()
    }

    // Observe lifecycle for pause
    DisposableEffect(lifecycleOwner) {
        // Only ON_PAUSE is handled, and the cache write runs on the IO dispatcher. A failure is
        // logged and never reaches the lifecycle.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                // 在 ON_PAUSE 生命周期时同步缓存当前用户调节的美颜数据
                ProcessCoroutineScope.launch(Dispatchers.IO) {
                    try {
                        FaceBeautyStore.saveFaceBeautyToCache()
                    } catch (e: Exception) {
                        AppLog.log("BeautyCameraCameraActivity", "saveFaceBeautyToCache failed: ${e.message}")
                    }
                }
            }
        }
        // Keyed on lifecycleOwner. If the owner changes, the old observer is removed in onDispose
        // and a new one is added to the new owner.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Request camera permission
    DisposableEffect(Unit) {
        // Keyed on Unit, so the request runs once while this content stays in composition. If the
        // activity is not a BaseComposeActivity, no request is made and initCamera is never called
        // from here.
        if (activity is BaseComposeActivity) {
            PermissionHelper.request(activity, { isGrant ->
                initCamera(activity, view, lifecycleOwner, isGrant)
            }, Manifest.permission.CAMERA)
        }

        onDispose { }
    }

    DisposableEffect(view, lifecycleOwner) {
        // For a VIP, the tip is always hidden whatever enabled is. Otherwise the tip is shown when
        // enabled is true and hidden when it is false. The grid flag follows enabled in every
        // case.
        view.observeBeautyState(lifecycleOwner) { enabled ->
            AppLog.log("test_", "VIP function state: $enabled")
            uiState.setGridEnabled(enabled)
            val baseActivity = context as? BaseComposeActivity
            if (VipManager.getInstance().isVip()) {
                baseActivity?.hideVipTip()
            } else if (enabled) {
                baseActivity?.showVipTip()
            } else {
                baseActivity?.hideVipTip()
            }
        }

        onDispose { }
    }

    // The save runs on dispose, which happens when the screen leaves composition and also whenever
    // lifecycleOwner changes, since that is the key.
    DisposableEffect(lifecycleOwner) {
        onDispose {
            ProcessCoroutineScope.launch(Dispatchers.IO) {
                try {
                    FaceBeautyStore.saveFaceBeautyToCache()
                } catch (exception: Exception) {
                    AppLog.log("BeautyCameraCameraActivity", "Error saving face beauty: ${exception.message}")
                }
            }
        }
    }

    // Main UI
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = Color(0xFF0F172A)
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // Camera preview shared by both layouts, moved instead of recreated
            val cameraContent = remember(view, uiState) {
                // Remembered per view and uiState. Because it is movable content, CameraViewSetup
                // keeps its state when the layout switches between the wide and portrait branches
                // instead of being rebuilt.
                movableContentOf {
                    CameraViewSetup(
                        fragmentView = view,
                        cameraModes = uiState,
                        lifecycleOwner = lifecycleOwner
                    )
                }
            }

            // Only layoutType 1 selects the wide screen. Every other value falls to the portrait
            // screen.
            AdaptiveUiValuesProvider { layoutType ->
                if (layoutType == 1) {
                    WideCameraScreen.Content(
                        view = view,
                        uiState = uiState,
                        content = cameraContent,
                        onBackClick = onBack,
                        onTakePhoto = {
                            takePicture()
                        }
                    )
                } else {
                    BeautyCameraPortraitScreen(
                        view = view,
                        uiState = uiState,
                        cameraPreview = cameraContent,
                        onTopAction = onBack,
                        onTakePhoto = {
                            takePicture()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Passes all four arguments unchanged to BeautyCameraCameraContent.
 */
@Composable
fun BeautyCameraContentEntry(
    view: BeautyCameraXView,
    uiState: CameraUiState,
    onBack: () -> Unit,
    onResult: (BeautyCameraResultRequest) -> Unit
) {
    BeautyCameraCameraContent(view, uiState, onBack, onResult)
}

/**
 * Both branches launch on lifecycleScope, so the work is cancelled if the owner is destroyed. When
 * the permission is granted, the view is initialized, the code waits, then the camera is bound.
 * When it is denied, bindCamera is still called; if that throws, the activity stays open, and if
 * it returns normally, the activity is finished.
 */
private fun initCamera(activity: Activity, view: BeautyCameraXView, lifecycleOwner: LifecycleOwner, isGrant: Boolean): Unit {
    TraceLog.log("initCamera", isGrant)
    if (isGrant) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            TraceLog.log("initCamera start")
            view.initWithLifecycleOwner(lifecycleOwner)
            // Waits 500 ms between initWithLifecycleOwner and bindCamera. An exception from
            // binding is swallowed, and the end trace is still logged.
            delay(500.milliseconds)
            try {
                view.bindCamera()
            } catch (e: Exception) {
                // Failure is ignored
            }
            TraceLog.log("initCamera end")
        }
    } else {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                view.bindCamera()
            } catch (e: Exception) {
                return@launch
            }
            try {
                activity.finish()
            } catch (e: Exception) {
                // Failure is ignored
            }
        }
    }
}
