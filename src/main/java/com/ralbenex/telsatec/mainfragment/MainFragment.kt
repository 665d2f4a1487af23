/*
 * Builds the app's home screen and sends each home entry to the screen that serves it. initData
 * attaches the init delegates and wires the featured images, the banner and the more-features row.
 * On first creation it also opens a function carried in the host intent. Every entry ends in one
 * of the open methods, which start an activity and report the use to HomeFeatureTracker. Most pass
 * a gate first: a storage permission request, an image pick, an unlock check or a membership
 * check. Membership-gated AI entries then show AIEnterDialog, and aiEnterAction is the shared slot
 * through which the dialog's go button reaches the callback that opens the feature.
 */
package com.ralbenex.telsatec.mainfragment

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.aiartist.AIArtistActivity
import com.ralbenex.beautycamera.BeautyCameraCameraActivity
import com.ralbenex.bodybeautify.BodyBeautifyActivity
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.applink.AppLinkActionOpenFunction
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.photorecover.DefinitionActivity
import com.ralbenex.photorecover.PhotoRecoverActivity
import com.ralbenex.puzzle.PuzzleActivity
import com.ralbenex.telsatec.adapter.FunctionAdapter
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.databinding.FragmentMainBinding
import com.ralbenex.telsatec.dialog.AIEnterDialog
import com.ralbenex.telsatec.mainfragment.init.AlbumInit
import com.ralbenex.telsatec.mainfragment.init.BillingInitDelegate
import com.ralbenex.telsatec.mainfragment.init.DropDownInit
import com.ralbenex.telsatec.mainfragment.init.FunctionInit
import com.ralbenex.telsatec.mainfragment.init.TutorialInit
import com.ralbenex.telsatec.morefeatures.MoreFeaturesAdapter
import com.telsatec.aiextension.AiExtensionActivity
import com.telsatec.aihair.AiHairActivity
import com.telsatec.facemosaic.FaceMosaicActivity
import com.telsatec.video.VideoEditActivity
import kotlinx.coroutines.launch
import unnamed.AppLinkHandler
import unnamed.MainFeatureDispatcher
import unnamed.BeautifyFunctionProvider
import unnamed.DensityUtils2
import unnamed.FeatureNavigator
import unnamed.HomeFeatureTracker
import unnamed.MediaPicker
import unnamed.MembershipChecker
import unnamed.PermissionRequester2
import unnamed.PhotoEraserFunction
import unnamed.PhotoFixMenu
import unnamed.SingleMediaResultContract
import unnamed.VipManager

class MainFragment : BaseViewDataBindingFragment<FragmentMainBinding>() {

    /** The action AIEnterDialog runs when its go button is pressed. */
    var aiEnterAction: (() -> Unit)? = null

    /**
     * initData attaches these delegates in this list order, each receiving this fragment.
     */
    private val initDelegates = listOf(
        DropDownInit(), FunctionInit(), AlbumInit(), TutorialInit(), BillingInitDelegate()
    )

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun initData(savedInstanceState: Bundle?) {
        // Every delegate is attached before any click listener below is set.
        initDelegates.forEach { it.attachFragment(this) }
        // The three featured images open their features through the dispatcher of the home's featured list.
        val dispatcher = MainFeatureDispatcher(this, null)
        requireBinding().ivFunctionPhotoEraser.setOnClickListener { dispatcher.dispatchFeature("MainFeaturePhotoEraser") }
        requireBinding().ivFunctionPhotoFix.setOnClickListener { dispatcher.dispatchFeature("MainFeaturePhotoFix") }
        requireBinding().ivFunctionPortraitBeauty.setOnClickListener { dispatcher.dispatchFeature("MainFeatureFaceReshape") }
        // The banner's function items open their features through the navigator.
        requireBinding().mainBigImage.setOnBannerFuncClick(featureNavigator)
        // The more-features row opens each feature as the function list does (the same ids).
        val moreFeatures = MoreFeaturesAdapter.createAdapter()
        // The item's type is used as the openFunction key. A click that BaseActivity.isFastClick
        // reports as fast is dropped.
        moreFeatures.setOnItemClickListener { _, _, position ->
            if (!BaseActivity.isFastClick()) openFunction(moreFeatures.getItem(position).type)
        }
        // Horizontal and not reversed, so the first adapter item sits at the start edge.
        requireBinding().moreFeaturesList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireBinding().moreFeaturesList.adapter = moreFeatures
        // The function of an app link (or install referrer) that SplashActivity hands on in the intent opens as a banner's does.
        if (savedInstanceState == null) {
            (AppLinkHandler.INSTANCE.getAppLinkAction(requireActivity().intent) as? AppLinkActionOpenFunction)
                ?.let { featureNavigator.dispatchFeature(it.functionName, 0) }
        }
    }

    /** A picked picture opens in the photo editor, a video in the video editor. */
    fun onMediaSelected(uri: Uri, isVideo: Boolean) {
        // isVideo alone picks the target. The video editor gets the uri as it is, while the photo
        // editor gets it wrapped in an ImageSource.
        val intent = if (isVideo) {
            Intent(activity, VideoEditActivity::class.java).putExtra(VideoEditActivity.VIDEO_SOURCE_KEY, uri)
        } else {
            Intent(activity, ImageFixActivity::class.java).putExtra(ImageFixActivity.IMAGE_SOURCE_EXTRA, ImageSource.wrap(uri))
        }
        startActivity(intent)
    }

    /**
     * The nested launch and callback classes use this as the Context for their intents.
     */
    fun requireHostActivity() = supportActivity

    /**
     * The home's horizontal lists keep 3 dp on each side of an item; this adds a 12 dp edge before
     * the first item and after the last.
     */
    val itemSpaceListener = object : SpaceItemPositionDecoration.PositionOffsetListener {
        override fun onItemOffsets(
            spaceItemDecoration: SpaceItemPositionDecoration,
            rect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = spaceItemDecoration.getPosition(view, parent)
            // The 12 dp edge is converted to pixels for this view's density on every call.
            val edge = DensityUtils2.dp2px(view.context, 12f)
            // For example, in a list of five items position 0 gets the 12 dp left edge and
            // position 4 the right one. With a single item, position 0 gets both.
            if (position == 0) rect.left = edge
            if (position == spaceItemDecoration.getItemCount(parent) - 1) rect.right = edge
        }
    }

    /**
     * Shows the AI entry sheet; its go button answers true. The sheet looks this fragment up in
     * the fragment manager that holds it, so it is shown there.
     */
    fun showConfirmDialog(onResult: (Boolean) -> Unit) {
        // Only one pending action is kept, so a second call before the go button replaces the
        // first. Through this wrapper, onResult only ever receives true.
        aiEnterAction = { onResult(true) }
        AIEnterDialog().show(parentFragmentManager, "AIEnterDialog")
    }

    /** Asks for the media (storage) permissions; [onResult] gets whether they were granted. */
    fun requestStoragePermission(onResult: (Boolean) -> Unit) {
        PermissionRequester2.request(requireActivity(), onResult)
    }

    /** Opens the gallery for one image; [onPicked] runs only when an image was picked. */
    fun pickImage(onPicked: (MediaFile) -> Unit) {
        MediaPicker.imageOnly(this).single().withResultListener { onPicked(it) }.launch()
    }

    fun openAiFaceMosaic(functionType: Int = 0, fromBannerId: String = "") {
        // The job runs in the fragment's lifecycleScope, so its suspending membership check is
        // cancelled if the fragment's lifecycle ends first.
        lifecycleScope.launch {
            // Unlike the other jobs, FaceMosaicLaunchJob takes the function type and banner id
            // before the fragment. They reach its tracking as featureId and featureTag.
            FaceMosaicLaunchJob(VipManager.getInstance(), requireActivity(), functionType, fromBannerId, this@MainFragment).run()
        }
    }

    fun openAiExpand(functionType: Int = 0, fromBannerId: String = "") {
        lifecycleScope.launch {
            // The path is the membership check, then AIEnterDialog, then AiExtensionCallback,
            // which asks for an image before the editor opens.
            AiExtensionGate(VipManager.getInstance(), requireActivity(), this@MainFragment, functionType, fromBannerId).run()
        }
    }

    fun openAiArt(functionType: Int = 0, fromBannerId: String = "", imageUri: Uri? = null) {
        lifecycleScope.launch {
            // imageUri is passed through unchanged. When it is null, the artist page opens without
            // an image extra.
            AiArtistLaunchJob(VipManager.getInstance(), requireActivity(), this@MainFragment, imageUri, functionType, fromBannerId).run()
        }
    }

    fun openAiHair(functionType: Int = 0, fromBannerId: String = "") {
        lifecycleScope.launch {
            AiHairGate(VipManager.getInstance(), requireActivity(), this@MainFragment, functionType, fromBannerId).run()
        }
    }

    /** Lossless upscale: the definition page in its default mode. */
    fun openSuperResolution(functionType: Int = 0, fromBannerId: String = "") {
        lifecycleScope.launch {
            // Goes through the membership check and the AI entry sheet, then opens
            // DefinitionActivity in its default mode.
            DefinitionGate(VipManager.getInstance(), requireActivity(), this@MainFragment, functionType, fromBannerId).run()
        }
    }

    /** Sharpness repair: the definition page in mode 1. */
    fun openClarityRestoration(functionType: Int = 0, fromBannerId: String = "") {
        lifecycleScope.launch {
            // Same path as openSuperResolution, except that AltDefinitionCallback opens
            // DefinitionActivity with mode 1.
            AltDefinitionGate(VipManager.getInstance(), requireActivity(), this@MainFragment, functionType, fromBannerId).run()
        }
    }

    /**
     * Created on first use. initData touches it when wiring the banner, so from then on the same
     * navigator serves every entry.
     */
    private val featureNavigator by lazy { FeatureNavigator(this) }

    /**
     * Opens a home function list item. The keys are FunctionAdapter.FunctionIdDef's tool ids, the
     * same ids the search's feature list gives each main feature.
     */
    fun openFunction(functionKey: Int) {
        // A key with no branch here does nothing. The branches that call an open method use its
        // defaults, so those uses are tracked with functionType 0 and an empty banner id.
        when (functionKey) {
            FunctionAdapter.FunctionIdDef.BEAUTIFY_BODY -> openBodyReshape()
            FunctionAdapter.FunctionIdDef.WHITE_BLACK -> openColorization()
            FunctionAdapter.FunctionIdDef.FIX_RESOLUTION -> openClarityRestoration()
            FunctionAdapter.FunctionIdDef.BEAUTY_CAMERA -> openBeautyCamera()
            FunctionAdapter.FunctionIdDef.VIDEO_ERASER -> openVideoEraser()
            FunctionAdapter.FunctionIdDef.AI_PAINTING -> openAiArt()
            FunctionAdapter.FunctionIdDef.HAIRSTYLE -> openHairStyle()
            // PhotoEraserLauncher is itself the permission callback. It opens the eraser on the
            // tool id that PhotoEraserFunction gives for this tag, with banner status 0, so
            // from_banner is false.
            FunctionAdapter.FunctionIdDef.ONE_CLICK_MATTING -> requestStoragePermission(
                PhotoEraserLauncher(featureNavigator, PhotoEraserFunction.tagToId("ESMCBTIATag_OneClickPhotoshop"), 0)
            )
            // SHL and LIQUEFACTION both hand the navigator a PhotoFixMenu tool id looked up by
            // tag. The trailing lambda is the tracking call for that entry.
            FunctionAdapter.FunctionIdDef.SHL -> featureNavigator.requestImageFix(PhotoFixMenu.idForTag("PFMCBTIATag_ColorSaturate")) {
                HomeFeatureTracker.trackHsl()
            }
            FunctionAdapter.FunctionIdDef.LIQUEFACTION -> featureNavigator.requestImageFix(PhotoFixMenu.idForTag("PFMCBTIATag_Liquefacty")) {
                HomeFeatureTracker.trackLiquify()
            }
            // ID_11 and HAIRSTYLE lead to different screens. ID_11 opens the AI hair page behind
            // the membership gate, while HAIRSTYLE opens the beautify tool's hair adjustment after
            // an image pick.
            FunctionAdapter.FunctionIdDef.ID_11 -> openAiHair()
            FunctionAdapter.FunctionIdDef.ID_12 -> openCollage()
            FunctionAdapter.FunctionIdDef.ID_13 -> openAiExpand()
            FunctionAdapter.FunctionIdDef.ID_14 -> openSuperResolution()
            FunctionAdapter.FunctionIdDef.ID_15 -> openAiFaceMosaic()
        }
    }

    fun openPhotoEraser(functionType: Int = 0, fromBannerId: String = "") {
        // A denied permission ends the entry with nothing opened and nothing tracked.
        requestStoragePermission { granted ->
            if (!granted) return@requestStoragePermission
            val intent = Intent(activity, PhotoEraserActivity::class.java)
            // from_banner is true only for functionType 1. For example, 0 from the home list gives
            // false.
            intent.putExtra("from_banner", functionType == 1)
            startActivity(intent)
            HomeFeatureTracker.trackPhotoErase(functionType, fromBannerId)
        }
    }

    fun openPhotoFix(functionType: Int = 0, fromBannerId: String = "") {
        requestStoragePermission { granted ->
            if (!granted) return@requestStoragePermission
            // Opened with no image extra, unlike onMediaSelected, which passes the picked uri.
            startActivity(Intent(activity, ImageFixActivity::class.java))
            HomeFeatureTracker.trackRetouch(functionType, fromBannerId)
        }
    }

    /** The video editor on its eraser tab (the navigator's tab 0). Its one caller passes isVideo = true. */
    fun openVideoEraser(isVideo: Boolean = true, functionType: Int = 0, fromBannerId: String = "") {
        requestStoragePermission { granted ->
            if (!granted) return@requestStoragePermission
            val intent = Intent(activity, VideoEditActivity::class.java)
            // This fixed 0 is the tab. The caller's functionType goes only to the tracking below.
            intent.putExtra(VideoEditActivity.FUNCTION_TYPE_KEY, 0)
            startActivity(intent)
            HomeFeatureTracker.trackVideoErase(functionType, fromBannerId)
        }
    }

    fun openBeautyCamera(functionType: Int = 0, fromBannerId: String = "") {
        // No permission, unlock or membership step comes before the camera opens.
        startActivity(Intent(activity, BeautyCameraCameraActivity::class.java))
        HomeFeatureTracker.trackBeautyCamera(functionType, fromBannerId)
    }

    /**
     * Old photo colorizing: the recover page in its old-photo mode, which picks the image itself.
     * That page has no unlock check of its own, so the entry asks UnlockHelper first, as the
     * search's entry to it does; while the feature stays locked nothing opens.
     */
    fun openColorization(functionType: Int = 0, fromBannerId: String = "") {
        lifecycleScope.launch {
            if (UnlockHelper.checkUnlockWithIds(7, intArrayOf(1), requireActivity())) return@launch
            val intent = Intent(activity, PhotoRecoverActivity::class.java)
            // The true value under PhotoRecoverActivity.TAG is what selects the old-photo mode.
            intent.putExtra(PhotoRecoverActivity.TAG, true)
            startActivity(intent)
            HomeFeatureTracker.trackBlackWhiteColorize(functionType, fromBannerId)
        }
    }

    fun openCollage(functionType: Int = 0, fromBannerId: String = "") {
        // Opens the collage page directly, with no permission or pick step, then tracks the use.
        startActivity(Intent(activity, PuzzleActivity::class.java))
        HomeFeatureTracker.trackCollage(functionType, fromBannerId)
    }

    fun openBodyReshape(functionType: Int = 0, fromBannerId: String = "") {
        // The three beautify entries differ only by their tag and their tracking call.
        openBeautifyTool("BFMCBTIATag_Reshape") { HomeFeatureTracker.trackBodyRetouch(functionType, fromBannerId) }
    }

    fun openFaceReshape(functionType: Int = 0, fromBannerId: String = "") {
        openBeautifyTool("BFMCBTIATag_FaceAdjustment") { HomeFeatureTracker.trackPortraitBeauty(functionType, fromBannerId) }
    }

    fun openHairStyle(functionType: Int = 0, fromBannerId: String = "") {
        openBeautifyTool("BFMCBTIATag_HairAdjust") { HomeFeatureTracker.trackHairStyle(functionType, fromBannerId) }
    }

    /** As the navigator's beautify entry: the image is picked first, then the tool opens on it. */
    private fun openBeautifyTool(tag: String, afterLaunch: () -> Unit) {
        pickImage { mediaFile ->
            val intent = Intent(activity, BodyBeautifyActivity::class.java)
            // The tag is turned into the tool index that the beautify page reads under
            // FUNCTION_TYPE_KEY.
            intent.putExtra(BodyBeautifyActivity.FUNCTION_TYPE_KEY, BeautifyFunctionProvider.getTagIndex(tag))
            intent.putExtra(BodyBeautifyActivity.IMAGE_SOURCE_KEY, ImageSource.wrap(mediaFile.source))
            startActivity(intent)
            // Tracking runs after startActivity, and only when an image was picked, because the
            // whole block is the pick listener.
            afterLaunch()
        }
    }

    /**
     * Permission callback for the one-click cutout entry. On true it opens the eraser through the
     * navigator's fragment; on false it does nothing.
     */
    class PhotoEraserLauncher(
        private val activity: FeatureNavigator,
        private val featureId: Int,
        private val bannerStatus: Int,
    ) : Function1<Boolean, Unit> {
        override fun invoke(allowed: Boolean) {
            if (allowed) {
                // The navigator's fragment supplies both the Context for the intent and the
                // startActivity call.
                val eraserIntent = Intent(activity.fragment.activity, PhotoEraserActivity::class.java)
                eraserIntent.putExtra("FUNCTION_TYPE", featureId)
                eraserIntent.putExtra("from_banner", bannerStatus == 1)
                activity.fragment.startActivity(eraserIntent)
                HomeFeatureTracker.trackOneTapCutout()
            }
        }
    }

    /**
     * Membership gate for AI extension. When MembershipChecker.isAllowed passes, the AI entry
     * sheet is shown with AiExtensionCallback as its result; otherwise nothing is shown or
     * tracked.
     */
    class AiExtensionGate(
        private val checker: MembershipChecker,
        private val activity: ComponentActivity,
        private val mainFragment: MainFragment,
        private val featureId: Int,
        private val featureTag: String,
    ) {
        suspend fun run() {
            if (checker.isAllowed(activity)) {
                mainFragment.showConfirmDialog(onResult = AiExtensionCallback(featureId, featureTag, mainFragment))
            }
        }
    }

    /**
     * Runs when the AI entry sheet answers. On true it tracks the entry and opens a single-image
     * picker aimed at the extension editor.
     */
    class AiExtensionCallback(
        private val featureId: Int,
        private val featureTag: String,
        private val mainFragment: MainFragment,
    ) : Function1<Boolean, Unit> {

        // Opens the picked image in the AI extension editor.
        class AiExtensionResultConsumer(private val mainFragment: MainFragment) : Consumer<MediaFile> {
            /**
             * Builds a fresh editor intent carrying the picked image as an ImageSource under
             * KEY_RESULT_SINGLE.
             */
            override fun accept(result: MediaFile) {
                val intent = Intent(mainFragment.requireHostActivity(), AiExtensionActivity::class.java)
                intent.putExtra("KEY_RESULT_SINGLE", ImageSource.wrap(result.source))
                mainFragment.startActivity(intent)
            }
        }

        override fun invoke(allowed: Boolean) {
            if (allowed) {
                // The use is tracked as soon as the sheet is confirmed, before any image is
                // picked.
                HomeFeatureTracker.trackAiExpand(featureId, featureTag)
                val intent = Intent(mainFragment.requireHostActivity(), AiExtensionActivity::class.java)
                val picker = MediaPicker.imageOnly(mainFragment)
                // Strategy type 2 and the target intent with false are passed to the picker as
                // they are. The listener below starts its own intent with the picked image rather
                // than reusing this one.
                val config = picker.single().withStrategyType(2).withTargetIntent(intent, false)
                val request = config as SingleMediaResultContract
                request.withResultListener(AiExtensionResultConsumer(mainFragment)).launch()
            }
        }
    }

    /**
     * Membership-checked launch of the AI artist page with no confirmation sheet. When the check
     * fails, nothing is tracked or opened.
     */
    class AiArtistLaunchJob(
        private val checker: MembershipChecker,
        private val activity: ComponentActivity,
        private val mainFragment: MainFragment,
        private val imageUri: Uri?,
        private val featureId: Int,
        private val featureTag: String,
    ) {
        suspend fun run() {
            if (checker.isAllowed(activity)) {
                val intent = Intent(mainFragment.requireHostActivity(), AIArtistActivity::class.java)
                imageUri?.let {
                    // The extra key is the literal string AIArtistActivity.
                    intent.putExtra("AIArtistActivity", it)
                }
                // Tracking happens before startActivity here, while the definition callbacks track
                // after it.
                HomeFeatureTracker.trackAiPainting(featureId, featureTag)
                mainFragment.startActivity(intent)
            }
        }
    }

    /**
     * Membership gate for the AI hair page. It shows the AI entry sheet with AiHairCallback, and
     * the page opens only after the go button.
     */
    class AiHairGate(
        private val checker: MembershipChecker,
        private val activity: ComponentActivity,
        private val mainFragment: MainFragment,
        private val featureId: Int,
        private val featureTag: String,
    ) {
        suspend fun run() {
            if (checker.isAllowed(activity)) {
                mainFragment.showConfirmDialog(onResult = AiHairCallback(featureId, featureTag, mainFragment))
            }
        }
    }

    class AiHairCallback(
        private val featureId: Int,
        private val featureTag: String,
        private val mainFragment: MainFragment,
    ) : Function1<Boolean, Unit> {
        override fun invoke(allowed: Boolean) {
            if (allowed) {
                // Tracked before the page starts, with the function type and banner id carried
                // from openAiHair.
                HomeFeatureTracker.trackAiHairSwap(featureId, featureTag)
                val intent = Intent(mainFragment.requireHostActivity(), AiHairActivity::class.java)
                mainFragment.startActivity(intent)
            }
        }
    }

    /**
     * Membership-checked launch of the face mosaic page with no confirmation sheet. The use is
     * tracked through trackFaceDeblur.
     */
    class FaceMosaicLaunchJob(
        private val checker: MembershipChecker,
        private val activity: ComponentActivity,
        private val featureId: Int,
        private val featureTag: String,
        private val mainFragment: MainFragment,
    ) {
        suspend fun run() {
            if (checker.isAllowed(activity)) {
                HomeFeatureTracker.trackFaceDeblur(featureId, featureTag)
                val intent = Intent(mainFragment.requireHostActivity(), FaceMosaicActivity::class.java)
                mainFragment.startActivity(intent)
            }
        }
    }

    /**
     * Membership gate for the default definition mode. It shows the AI entry sheet with
     * DefinitionCallback as its result.
     */
    class DefinitionGate(
        private val checker: MembershipChecker,
        private val activity: ComponentActivity,
        private val mainFragment: MainFragment,
        private val featureId: Int,
        private val featureTag: String,
    ) {
        suspend fun run() {
            if (checker.isAllowed(activity)) {
                mainFragment.showConfirmDialog(onResult = DefinitionCallback(mainFragment, featureId, featureTag))
            }
        }
    }

    class DefinitionCallback(
        private val mainFragment: MainFragment,
        private val featureId: Int,
        private val featureTag: String,
    ) : Function1<Boolean, Unit> {
        override fun invoke(allowed: Boolean) {
            if (allowed) {
                // createIntent with no mode argument gives the default mode, which is tracked as
                // lossless upscale.
                val intent = DefinitionActivity.createIntent(mainFragment.requireHostActivity())
                mainFragment.startActivity(intent)
                HomeFeatureTracker.trackLosslessUpscale(featureId, featureTag)
            }
        }
    }

    /**
     * Membership gate for definition mode 1. It differs from DefinitionGate only in the callback
     * it hands to the sheet.
     */
    class AltDefinitionGate(
        private val checker: MembershipChecker,
        private val activity: ComponentActivity,
        private val mainFragment: MainFragment,
        private val featureId: Int,
        private val featureTag: String,
    ) {
        suspend fun run() {
            if (checker.isAllowed(activity)) {
                mainFragment.showConfirmDialog(onResult = AltDefinitionCallback(mainFragment, featureId, featureTag))
            }
        }
    }

    class AltDefinitionCallback(
        private val mainFragment: MainFragment,
        private val featureId: Int,
        private val featureTag: String,
    ) : Function1<Boolean, Unit> {
        override fun invoke(allowed: Boolean) {
            if (allowed) {
                // Mode 1 is passed explicitly and tracked as sharpness repair. This argument is
                // the only difference from DefinitionCallback's intent.
                val intent = DefinitionActivity.createIntent(mainFragment.requireHostActivity(), 1)
                mainFragment.startActivity(intent)
                HomeFeatureTracker.trackSharpnessRepair(featureId, featureTag)
            }
        }
    }
}
