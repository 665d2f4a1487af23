/*
 * Shows a Compose media gallery where the user picks files from the grid, the system picker or the
 * camera, then delivers them as an activity result or by starting a caller-supplied target intent.
 * `onCreate` reads the target intent and the stay-open flag, registering a result launcher only
 * for stay-open mode. `createComposeView` reads the media types, builds the view model, checks
 * permissions and sets the content. Clicks in `GalleryContent` lead to
 * `submitSingle`/`submitMultiple`, which pass a per-process subscription gate before
 * `returnSingleResult`/`returnMultipleResults` deliver. `isSubmitting` blocks repeat submits and
 * also cancels the interstitial.
 */
package com.ralbenex.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.ui.widget.MediaContract
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.ad.AdDisplayPosition
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.utils.CompatibilityCompatEx
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdStateManager
import unnamed.AlbumTheme
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.Gallery
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils
import unnamed.MediaPicker
import unnamed.MediaType2
import unnamed.PermissionRequester2
import unnamed.PermissionUtils
import unnamed.SafeBundleWriter
import unnamed.StrategyDispatchers
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.VipManager

/**
 * 自定义相册UI，选择文件。
 * intent extra keys：
 * @param KEY_INPUT_MEDIA_TYPE 需要展示文件类型 [MediaType2]
 * @param KEY_INPUT_CHOICE_MODE 选择文件模式，值为 2（默认）时选中即返回单个文件
 * @param KEY_STRATEGY_TYPE 策略类型
 * @param KEY_TARGET_INTENTION_AFTER_SELECTION 选择文件后启动的目标Activity，为空时通过结果回调返回
 * @param KEY_DISABLE_SUBSCRIBE_ROUTE 关闭订阅判断
 */
class GalleryActivity : BaseComposeActivity() {

    /**
     * When true, both submit paths skip `isJumpSubscription` and deliver at once.
     */
    private var isSubscribeRouteDisabled = false
    /**
     * Null means results go back through `setResult`. Otherwise the result extra is written into
     * this intent and the intent is started.
     */
    private var targetIntent: Intent? = null
    /**
     * Only initialized when a target intent exists and `isSelectedAfterFinish` is false. The
     * return methods reach it only under those same conditions.
     */
    lateinit var targetIntentionResultLauncher: ActivityResultLauncher<Intent>// 是否在选取文件后启动一个activity，若启动则更新对应处理者
    /**
     * Assigned by the return methods in stay-open mode. Invoked by the launcher callback when the
     * target activity returns RESULT_OK.
     */
    var finishCallback: (() -> Unit)? = null // 结束本页面并执行回调
    /**
     * Set true by the first submit and cleared only by the launcher's RESULT_OK branch. It also
     * feeds the interstitial cancel check.
     */
    var isSubmitting: Boolean = false // 防重入标志
    /**
     * Read from the intent only when a target intent is present. Otherwise it keeps true, so
     * delivery always finishes the page.
     */
    var isSelectedAfterFinish: Boolean = true // 在选取文件后，是否立刻结束页面

    /**
     * Serves only as a namespace for the three states of `subscriptionState`; it has source
     * retention and is applied to nothing here.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ModeFlags {
        companion object {
            const val CODE_ZERO: Int = 0
            const val CODE_ONE: Int = 1
            const val CODE_MINUS_ONE: Int = -1
        }
    }

    companion object {
        /**
         * Lives in the companion, so the cached state is shared by every instance for the life of
         * the process. Once the submit paths set it to -1, the gate stays closed.
         */
        private var subscriptionState = ModeFlags.CODE_ZERO // 状态缓存, 0未知 1需要订阅 -1不需要

        /**
         * Computes the state lazily on the first call and caches it. It returns true only when the
         * user is not VIP, the gallery jump flag is on and the country is listed. Example: not
         * VIP, flag on, SIM country empty, locale "US", list ["us"]: the case-insensitive match
         * gives state 1, so it returns true.
         */
        fun isJumpSubscription(): Boolean {
            LogUtils.debug("isJumpSubscription", subscriptionState)
            if (subscriptionState == ModeFlags.CODE_ZERO) {
                var state = ModeFlags.CODE_MINUS_ONE
                if (VipManager.getInstance().isVip().not()) {
                    if (EffectSettings.isGalleryJumpSubscription) {
                        LogUtils.debug("isJumpSubscription", "true")
                        val jumpCountryCodes = EffectSettings.getGalleryJumpCountryCodes()
                        LogUtils.debug("isJumpSubscription", jumpCountryCodes)
                        var countryCode: String? = AdStateManager.getSimCountryCode(AppUtils.getApplication())
                        // With no SIM country, the device locale's country is compared instead.
                        if (countryCode.isNullOrEmpty()) { countryCode = Locale.getDefault().country }
                        // A null code list yields null here, and null is not `true`, so the state
                        // stays -1.
                        val isTargetCountry = jumpCountryCodes?.any { code -> code.equals(countryCode, ignoreCase = true) }
                        if (AppFeatures.isInitialized()) {
                            LogUtils.info(AdStateManager.getSimCountryCode(AppUtils.getApplication()), Locale.getDefault().country, isTargetCountry, jumpCountryCodes)
                        }
                        if (isTargetCountry == true) state = ModeFlags.CODE_ONE
                    } else {
                        LogUtils.debug("isJumpSubscription", "false")
                    }
                }
                // Caches -1 as well as 1, so a non-VIP, non-target user is evaluated only once.
                subscriptionState = state
            }
            return subscriptionState == ModeFlags.CODE_ONE
        }
    }

    fun onToolbarStateChanged(isVisible: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 目标意图 和 页面结果启动器
        targetIntent = try { IntentCompat.getParcelableExtra(intent, "KEY_TARGET_INTENTION_AFTER_SELECTION", Intent::class.java) } catch (e: Exception) { null }
        // Defaults to false, so the subscription gate applies unless the caller opts out.
        isSubscribeRouteDisabled = intent.getBooleanExtra("KEY_DISABLE_SUBSCRIBE_ROUTE", false)
        if (targetIntent != null) {
            // The stay-open mode is honoured only when there is a target intent to launch.
            isSelectedAfterFinish = intent.getBooleanExtra("KEY_SELECTED_AFTER_FINISH", true)
            if (isSelectedAfterFinish) {} else {
                // Registered in `onCreate` because activity result launchers must be registered
                // before the activity is started.
                targetIntentionResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == RESULT_OK) {
                        finishCallback?.invoke()
                        isSubmitting = false
                    } else {// 打开失败时结束该页面
                        finish()
                    }
                }
            }
        }
    }

    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView? {
        // Media types are read first because the view model stores their first element and the
        // permission check depends on them.
        val mediaTypes = readMediaTypesExtra()
        val viewModel = createViewModel(mediaTypes)
        val hasPermission = hasMediaPermissions(mediaTypes)

        // Passes -1 to the strategy factory when the extra is absent.
        val strategyType = intent.getIntExtra("KEY_STRATEGY_TYPE", -1)

        setContent {
            AlbumTheme(this@GalleryActivity) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    GalleryContent(Modifier.systemBarsPadding(), viewModel, mediaTypes, strategyType, hasPermission)
                }
            }
        }
        // Returns null because the content is already installed through `setContent`.
        return null
    }

    override fun onInitUI(savedInstanceState : Bundle?) {
        val adPos = AdDisplayPosition.Gallery
        // The interstitial for the gallery position is dropped once a submit has started or the
        // activity is finishing or destroyed. `?.` covers a null launch result.
        with(AdStateManager) { launchInterstitial(adPos) }?.setCancelCheck { isSubmitting || isFinishing || isDestroyed }
    }

    @Composable
    private fun GalleryContent(modifier: Modifier = Modifier,
                               viewModel: GalleryViewModel,
                               mediaTypes: List<MediaType2>,
                               strategyType: Int,
                               hasPermission: Boolean) {

        // Keyed on `strategyType`, so recomposition reuses the same strategy. The factory may
        // return null, hence the safe call when executing it.
        val strategy = remember(strategyType) { StrategyDispatchers.INSTANCE.createStrategy(strategyType, this.intent, viewModel) }
        val contract = MediaContract()
        // One launcher serves both the camera and the system picker. Each returned Uri is turned
        // into a `MediaFile` by the `setResult(viewModel, uri)` overload.
        val resultLauncher = rememberLauncherForActivityResult(contract) { uri -> setResult(viewModel, uri) }
        // Seeded from the creation-time check and flipped once by the grant callback. This
        // recomposes the folder list and the strategy.
        var permissionGranted by remember { mutableStateOf(hasPermission) }
        RequestPermissionIfNeeded(permissionGranted, mediaTypes) {
            permissionGranted = true
            // Reloads the view model config so media becomes visible after the grant.
            viewModel.config.reload(context = this) }
        val coroutineScope = rememberCoroutineScope()

        Gallery(
            modifier = modifier,
            model = viewModel,
            mediaTypes = mediaTypes,
            selection = strategy,
            showFolderList = permissionGranted,
            onFileClick = { file -> onSingleFileSelected(file, viewModel) },
            onBackClick = { finish() },
            onSelectClick = { submitMultiple(viewModel.selectedFiles.toTypedArray()) },
            onCaptureClick = { launchCamera(viewModel, resultLauncher, coroutineScope) },
            onAlbumClick = { launchMediaPicker(viewModel, mediaTypes, resultLauncher) })
        // Runs on every composition with the current permission state.
        strategy?.Execute(permissionGranted)
    }

    override fun getPageTitle(): String = "自定义相册"
    fun onTitleVisibilityChanged(titleText: String?, isToolbarCenterVisible: Boolean) {}
    fun onAdStatusChanged(adHeight : Int?,
                                   shouldPauseGallery : Boolean
    ) {
    }
    fun onPermissionStateChanged() {}

    /**
     * `LaunchedEffect(Unit)` requests permission once while it stays in composition without
     * permission. A denial finishes the activity. Image covers IMAGE, GIF and ALL; video covers
     * VIDEO and ALL.
     */
    @Composable
    private fun RequestPermissionIfNeeded(permissionGranted: Boolean, mediaTypes: List<MediaType2>, onPermissionGranted: () -> Unit) {
        if (!permissionGranted) {
            LaunchedEffect(Unit) {// 权限申请在这里
                val permissionRequester = PermissionRequester2
                val includeImage = mediaTypes.any { it == MediaType2.IMAGE || it == MediaType2.GIF || it == MediaType2.ALL }
                val includeVideo = mediaTypes.any { it == MediaType2.VIDEO || it == MediaType2.ALL }
                permissionRequester.request(this@GalleryActivity, includeVideo, includeImage, false) { granted -> if (granted) onPermissionGranted() else finish() }
            }
        }
    }

    /**
     * Maps the string extra through `MediaType2.valueOf`. A missing or empty array falls back to
     * IMAGE, GIF, VIDEO, so the list is never empty and callers may use `first()`.
     */
    @Size(min = 1)
    private fun readMediaTypesExtra(): List<MediaType2> {
        val fromIntent = intent.getStringArrayExtra("KEY_INPUT_MEDIA_TYPE")
            ?.mapTo(arrayListOf()) { item -> MediaType2.valueOf(item) }
            ?: listOf(MediaType2.IMAGE, MediaType2.GIF, MediaType2.VIDEO)
        return fromIntent.ifEmpty { listOf(MediaType2.IMAGE, MediaType2.GIF, MediaType2.VIDEO) }
    }

    /**
     * Below Android 13 it returns the legacy storage pair whatever the types. On 13 and later:
     * image plus video asks for both media permissions, video alone asks only for video, and
     * anything else asks for images. Example: [VIDEO] on Android 14 gives READ_MEDIA_VIDEO plus
     * READ_MEDIA_VISUAL_USER_SELECTED.
     */
    private fun permissionsFor(mediaTypes: List<MediaType2>): Array<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val includeImage = mediaTypes.any { it == MediaType2.IMAGE || it == MediaType2.GIF || it == MediaType2.ALL }
        val includeVideo = mediaTypes.any { it == MediaType2.VIDEO || it == MediaType2.ALL }
        val base = when {
            includeImage && includeVideo -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            includeVideo -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
            else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        }
        // Android 14 and later also request the user-selected partial-access permission.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) base + Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED else base
    }

    private fun hasMediaPermissions(mediaTypes: List<MediaType2>): Boolean {
        // The result only seeds `permissionGranted` in `GalleryContent`.
        return PermissionUtils.arePermissionsGrantedPartial(this, true, *permissionsFor(mediaTypes))
    }

    /**
     * `ViewModelProvider(this)` returns the same instance across configuration changes, so the
     * type and mode are reapplied each time. Choice mode 2, the default, makes a tap submit one
     * file; any other value toggles multi-selection.
     */
    private fun createViewModel(@Size(min = 1) mediaTypes: List<MediaType2>) : GalleryViewModel {
        val created = ViewModelProvider(this).get(GalleryViewModel::class.java)
        created.setMediaType(mediaTypes.first())
        created.setSelectable(intent.getIntExtra("KEY_INPUT_CHOICE_MODE", 2) == 2)
        return created
    }

    /**
     * Requests the storage permissions for the given types, then launches the contract with a null
     * Uri. A launch exception shows the no-system-album toast.
     */
    private fun launchMediaPicker(viewModel: GalleryViewModel, mediaTypes: List<MediaType2>, resultLauncher: ActivityResultLauncher<Pair<MediaType2, Uri?>>) {
        val permissionRequester = PermissionRequester2
        permissionRequester.request(this, false, false, false, { isGranted ->
            if (isGranted) {
                try { resultLauncher.launch(viewModel.getMediaType() to null) } catch (e: Exception) {
                    ToastUtils.show(R.string.album_no_system_album) }
            }
        }, *permissionsFor(mediaTypes))
    }

    /**
     * CAMERA is re-checked in the callback, so nothing launches unless it is actually granted. The
     * output Uri is created on IO and the contract is launched back on Main.
     */
    private fun launchCamera(viewModel: GalleryViewModel, resultLauncher: ActivityResultLauncher<Pair<MediaType2, Uri?>>, coroutineScope: CoroutineScope) {
        PermissionRequester2.request(this, false, false, false, { isGranted ->
            if (isGranted && PermissionUtils.arePermissionsGranted(this, Manifest.permission.CAMERA)) {
                coroutineScope.launch(Dispatchers.Main) {
                    val cameraUri = withContext(Dispatchers.IO) { viewModel.createOutputUri() }
                    // Without an output Uri the camera is not launched.
                    if (null == cameraUri) { ToastUtils.showText("CreateCaptureUri fail!")
                        return@launch }
                    try {
                        resultLauncher.launch(viewModel.getMediaType() to cameraUri)
                    } catch (e: Exception) { SafeBundleWriter.INSTANCE.logException(e)
                        ToastUtils.showText("Launch camera fail!")
                    }
                }
            }
        }, Manifest.permission.CAMERA)
    }

    /**
     * A null file is ignored. In single mode the tap submits immediately; otherwise membership is
     * toggled by the `indexOf` equality of `MediaFile`.
     */
    private fun onSingleFileSelected(chosenFile: MediaFile?, viewModel: GalleryViewModel) {
        if (chosenFile == null) return
        if (viewModel.isSelectable()) {
            submitSingle(chosenFile)
            return
        }
        val existedIndex = viewModel.selectedFiles.indexOf(chosenFile)
        if (existedIndex == -1) viewModel.addSelectedFile(chosenFile) else viewModel.selectedFiles.removeAt(existedIndex)
    }

    /**
     * A null Uri from the picker or camera is ignored. Otherwise a `MediaFile` is built from the
     * Uri and routed by the same single/multiple mode as grid taps.
     */
    private fun setResult(viewModel: GalleryViewModel, uri: Uri?) {
        if (uri != null) {
            // ALL is stored as IMAGE, and the MIME type is video/mp4 only for VIDEO. Example: type
            // ALL gives IMAGE with image/jpeg.
            val safeMediaType = if (viewModel.getMediaType() == MediaType2.ALL) MediaType2.IMAGE else viewModel.getMediaType()
            val logicalName = viewModel.getLastFileName()
            // Any failure to resolve the Uri to a file leaves the path empty.
            val outputPath = (try { UriUtils.getFile(uri)?.absolutePath } catch (e: Exception) { null }).orEmpty()
            val safeMimeType = if (viewModel.getMediaType() == MediaType2.VIDEO) "video/mp4" else "image/jpeg"
            val result = MediaFile(0L, safeMediaType, logicalName, outputPath, uri, 0L, "", -1L, safeMimeType, 0L, 0L)
            LogUtils.info("test_", result)
            if (viewModel.isSelectable()) {
                submitSingle(result)
            } else {
                submitMultiple(arrayOf(result))
            }
        }
    }

    private fun submitMultiple(files: Array<MediaFile>) {
        // `isSubmitting` is set before the gate, so taps during the unlock dialog are ignored.
        if (isSubmitting) return
        isSubmitting = true
        if (!isSubscribeRouteDisabled && isJumpSubscription()) {
            // Closed before the dialog opens, so later submits in this process skip it.
            subscriptionState = ModeFlags.CODE_MINUS_ONE
            lifecycleScope.launch {
                InAppPurchaseTracker.setSourceCode(16)
                UnlockHelper.getInstance().awaitUnlockDialog(this@GalleryActivity)
                // Delivery continues after the dialog returns; the outcome of `awaitUnlockDialog`
                // is not checked.
                returnMultipleResults(files)
            }
        } else {
            returnMultipleResults(files)
        }
    }

    /**
     * Follows the same gate and re-entry rules as `submitMultiple`, but delivers a single file.
     */
    private fun submitSingle(file: MediaFile) {
        if (isSubmitting) return
        isSubmitting = true
        if (!isSubscribeRouteDisabled && isJumpSubscription()) {
            subscriptionState = ModeFlags.CODE_MINUS_ONE
            lifecycleScope.launch {
                InAppPurchaseTracker.setSourceCode(16)
                UnlockHelper.getInstance().awaitUnlockDialog(this@GalleryActivity)
                returnSingleResult(file)
            }
        } else {
            returnSingleResult(file)
        }
    }

    private inline fun runAfterSubscriptionCheck(crossinline action: () -> Unit) {
        if (!isSubscribeRouteDisabled && isJumpSubscription()) {
            subscriptionState = ModeFlags.CODE_MINUS_ONE
            lifecycleScope.launch {
                InAppPurchaseTracker.setSourceCode(16)
                UnlockHelper.getInstance().awaitUnlockDialog(this@GalleryActivity)
                action()
            }
        } else {
            action()
        }
    }

    /**
     * Without a target it returns `KEY_RESULT_MULTIPLE` to the caller and finishes. With a target
     * it either starts the target and finishes, or launches it for a result and keeps the page
     * open.
     */
    private fun returnMultipleResults(files: Array<MediaFile>) {
        val targetIntention = targetIntent
        if (targetIntention == null) {
            val result = Intent()
            result.putExtra("KEY_RESULT_MULTIPLE", files)
            setResult(RESULT_OK, result)
            finish()
            // `overrideActivityTransition` exists only from Android 14, so older versions keep the
            // default close animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.album_close_enter_anim, R.anim.album_close_exit_anim)
            return
        }
        // This writes into the stored target intent itself, so a later submit in stay-open mode
        // overwrites the same key.
        targetIntention.putExtra("KEY_RESULT_MULTIPLE", files)
        if (isSelectedAfterFinish) {
            startActivity(targetIntention)
            finish()
        }else {
            targetIntentionResultLauncher.launch(targetIntention)
            // The lambdas set `MediaPicker.finishCallback` to finish this page and then call `cb`,
            // and clear it again; `installFor`'s return becomes `finishCallback`. The callback is
            // assigned after `launch`, but the result arrives later, so it is ready when the
            // launcher fires.
            finishCallback = CompatibilityCompatEx.installFor<Unit>(this, { cb -> MediaPicker.finishCallback = { finish(); cb() } }, { MediaPicker.finishCallback = null })
        }
    }

    /**
     * Mirrors `returnMultipleResults` but writes one file under `KEY_RESULT_SINGLE`.
     */
    private fun returnSingleResult(file: MediaFile) {
        val targetIntention = targetIntent
        if (targetIntention == null) {
            val result = Intent()
            result.putExtra("KEY_RESULT_SINGLE", file)
            setResult(RESULT_OK, result)
            finish()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.album_close_enter_anim, R.anim.album_close_exit_anim)
            return
        }
        targetIntention.putExtra("KEY_RESULT_SINGLE", file)
        if (isSelectedAfterFinish) {
            startActivity(targetIntention)
            finish()
        }else {
            targetIntentionResultLauncher.launch(targetIntention)
            finishCallback = CompatibilityCompatEx.installFor<Unit>(this, { cb -> MediaPicker.finishCallback = { finish(); cb() } }, { MediaPicker.finishCallback = null })
        }
    }

    private inline fun returnWithIntent(crossinline mutator: (Intent) -> Unit) {
        val targetIntention = targetIntent
        if (targetIntention == null) {
            val result = Intent()
            mutator(result)
            setResult(RESULT_OK, result)
            finish()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.album_close_enter_anim, R.anim.album_close_exit_anim)
            return
        }
        mutator(targetIntention)
        if (isSelectedAfterFinish) {
            startActivity(targetIntention)
            finish()
        }else {
            targetIntentionResultLauncher.launch(targetIntention)
            finishCallback = CompatibilityCompatEx.installFor<Unit>(this, { cb -> MediaPicker.finishCallback = { finish(); cb() } }, { MediaPicker.finishCallback = null })
        }
    }

}
