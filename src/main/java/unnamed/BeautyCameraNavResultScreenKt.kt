/*
 * Shows the result screen for a captured photo. A launched effect decodes the captured image and
 * an optional comparison file into imageData while the host activity's loading indicator is up.
 * The screen then renders either a settings sheet or the photo result view, and showSheet chooses
 * between them. The share, save and erase actions all read the original bitmap from imageData at
 * the moment they run. onFinish receives true only after the erase-result save completes; every
 * other exit passes false.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import com.ralbenex.beautycamera.BeautyCameraResultRequest
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.resultscreen.SaveImageResultManager
import com.ralbenex.beautycamera.ui.PhotoResultScreen
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.windowadapter.LocalAdaptiveUiValues
import com.ralbenex.commont.unlock.UnlockHelper
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun BeautyCameraNavResultScreen(
    request: BeautyCameraResultRequest,
    onFinish: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()

    // States
    val showSheet = remember { mutableStateOf(false) }
    // Seeded once from the stored HD-save setting, and every later change to this flag is written
    // back to EffectSettings straight away, so the two stay in step. isSecondUnlocked follows the
    // same pattern for watermark removal.
    val isFirstUnlocked = remember {
        mutableStateOf(EffectSettings.isBeautyCameraHdSave())
    }
    val isSecondUnlocked = remember {
        mutableStateOf(EffectSettings.isBeautyCameraRemoveWatermark())
    }

    val captured = request.capturedUri
    val comparing = request.comparingPath
    val margins = request.margins
    val windowSizeClass = LocalAdaptiveUiValues
    val layoutType = windowSizeClass.current
    val isPortrait = request.capturedInPortrait

    // Stays null until decoding finishes, so any action tapped before then passes a null bitmap to
    // its callee.
    val imageData = remember { mutableStateOf<BitmapPair?>(null) }
    val showingCompare = remember { mutableStateOf(false) }

    // Back handling
    BackHandler {
        // Back closes the settings sheet first, and only a back press with no sheet open leaves
        // the screen.
        if (showSheet.value) {
            showSheet.value = false
        } else {
            onFinish(false)
        }
    }

    // Remembered without a key, so the File is built from the first comparingPath only and is not
    // rebuilt if the request later changes.
    val comparingBitmap = remember { comparing?.let { File(it) } }
    val density = LocalDensity.current
    // Keyed on captured, so a new capture URI gets a fresh SaveImageResultManager, while
    // recompositions with the same URI reuse one instance.
    val resultCtx = remember(captured) { SaveImageResultManager() }

    // Load images
    LaunchedEffect(captured, comparingBitmap) {
        val baseActivity = activity as? BaseComposeActivity
        baseActivity?.showLoading()
        // Runs again whenever captured or comparingBitmap changes. The loading indicator is hidden
        // on both the success and failure paths, so it is never left showing.
        try {
            val data = decodeAndFilter(captured, comparingBitmap, context)
            imageData.value = data
            baseActivity?.hideLoading()
        } catch (e: Exception) {
            LogUtils2.e("BeautyCameraNavResultScreen", "Failed to load image data", e)
            baseActivity?.hideLoading()
            // A decode failure closes the screen instead of showing an empty result.
            onFinish(false)
        }
    }

    val showSaving = remember { mutableStateOf(false) }

    // Visibility comes from showSaving, which onShareClick sets. The chosen target shares the
    // original bitmap, and the completion callback hides the selector again.
    SharingMethodSelector(
        visible = showSaving.value,
        onDismiss = { showSaving.value = false },
        onItemSelected = { target ->
            val data = imageData.value
            shareBitmapToApp(context, scope, resultCtx, target, data?.originalBitmap, {
                showSaving.value = false
            })
        },
    )

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = colorResource(id = R.color.bc_main_color),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The settings sheet replaces the result view entirely instead of overlaying it, so
            // the result view's remembered bitmaps leave composition while the sheet is open.
            if (showSheet.value) {
                ResultSettingScreen(
                    isFirstUnlocked.value,
                    isSecondUnlocked.value,
                    onBack = { showSheet.value = false },
                    onFirstItemClick = {
                        BeautyCameraSettings.INSTANCE.openSettings()
                        if (!isFirstUnlocked.value && !VipManager.getInstance().isVip()) {
                            // This path runs only when the option is off and the user is not VIP.
                            // The flag becomes true and is persisted only if the suspended unlock
                            // dialog reports success, so a cancelled dialog leaves it off.
                            // openSettings has already run regardless of the outcome.
                            scope.launch {
                                // On a host that is not a BaseComposeActivity, no dialog is shown
                                // and the flag stays off.
                                val baseActivity = activity as? BaseComposeActivity ?: return@launch
                                val isSuccess =
                                    UnlockHelper.getInstance().awaitUnlockDialog(baseActivity)
                                if (isSuccess) {
                                    isFirstUnlocked.value = true
                                    EffectSettings.setBeautyCameraHdSave(true)
                                }
                            }
                        } else {
                            // An option that is already on, or any click by a VIP user, simply
                            // flips the flag. A VIP user can therefore turn it on without the
                            // dialog.
                            isFirstUnlocked.value = !isFirstUnlocked.value
                            EffectSettings.setBeautyCameraHdSave(isFirstUnlocked.value)
                        }
                    },
                    onSecondItemClick = {
                        BeautyCameraSettings.INSTANCE.resetSettings()
                        if (!isSecondUnlocked.value && !VipManager.getInstance().isVip()) {
                            // This mirrors the first item for watermark removal, except that
                            // resetSettings runs before the unlock check.
                            scope.launch {
                                val baseActivity = activity as? BaseComposeActivity ?: return@launch
                                val isSuccess =
                                    UnlockHelper.getInstance().awaitUnlockDialog(baseActivity)
                                if (isSuccess) {
                                    isSecondUnlocked.value = true
                                    EffectSettings.setBeautyCameraRemoveWatermark(true)
                                }
                            }
                        } else {
                            isSecondUnlocked.value = !isSecondUnlocked.value
                            EffectSettings.setBeautyCameraRemoveWatermark(isSecondUnlocked.value)
                        }
                    },
                )


            } else {
                val localImageData = imageData.value
                // Keyed on the decoded pair, so asImageBitmap is converted once per new pair
                // instead of on every recomposition.
                val previewBitmap = remember(localImageData) {
                    localImageData?.previewBitmap?.asImageBitmap()
                }
                val originalBitmap =
                    remember(localImageData) {
                        localImageData?.originalBitmap?.asImageBitmap()
                    }


                // Recomputed on each recomposition from density, layout type, capture orientation
                // and the request's margins.
                val showFourImages = resultContentPadding(density, layoutType, isPortrait, margins)

                // Landscape is signalled only by layoutType equal to 1; every other value counts
                // as portrait.
                PhotoResultScreen(
                    isLandscape = layoutType == 1,
                    bitmap = originalBitmap,
                    compareBitmap = previewBitmap,
                    isCompare = showingCompare.value,
                    values = showFourImages,
                    onLayoutToggled = {
                        showingCompare.value = it
                    },
                    onBackPressed = {
                        val baseActivity =
                            activity as? BaseComposeActivity ?: return@PhotoResultScreen
                        PermissionRequester2.request(baseActivity) { granted ->
                            if (granted) {
                                // imageData is read again when the permission is granted, because
                                // the callback can run after the value was captured. A denied
                                // permission does nothing and keeps the screen open.
                                val localImageData = imageData.value
                                saveBitmapToAlbum(
                                    context,
                                    scope,
                                    localImageData?.originalBitmap
                                ) {
                                    // The screen closes only after the album save reports back.
                                    onFinish(false)
                                }
                            }
                        }
                    },
                    onBackClick = {
                        onFinish(false)
                    },
                    onSettingsClick = {
                        showSheet.value = true
                    },
                    onRepeatClick = {
                        onFinish(false)
                        BeautyCameraSettings.INSTANCE.retake()
                    },
                    onPreciseClick = {
                        val data = imageData.value
                        saveEraseResult(
                            context,
                            scope,
                            resultCtx,
                            data?.originalBitmap,
                            {
                                // This is the only place onFinish receives true, and it happens
                                // after the erase result has been saved.
                                onFinish(true)
                            }
                        )
                    },
                    onShareClick = {
                        showSaving.value = true
                    },

                    )
            }
        }
    }
}
