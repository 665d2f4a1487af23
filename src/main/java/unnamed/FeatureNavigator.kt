/*
 * Routes banner and home point ids to editor screens. The first prefix the id matches decides
 * which request method runs. Each request method resolves the id to a function number and returns
 * false when the id is unknown. Otherwise it asks for storage permission or an image and returns
 * true right away. The screen opens and tracking runs later, inside that callback.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import androidx.annotation.CheckResult
import com.ralbenex.bodybeautify.BodyBeautifyActivity
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.remoteBanner.RemoteBannerBean
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.telsatec.video.VideoEditActivity

/**
 * Acts as the banner listener for the main fragment and opens screens through it.
 */
class FeatureNavigator(
    val fragment: MainFragment
) : RemoteBannerListener {

    override fun onBannerClick(pointId: String, bannerBean: RemoteBannerBean) {
        // 首先检查是否在支持资源中，若在，则不进行提示
        if (BaseActivity.isFastClick() || dispatchFeature(pointId)) return

        // Reached only when no handler accepted the id, so the tip replaces a feature the app
        // could not open.
        if (!bannerBean.tipStr.isNullOrBlank()) {
            ToastUtils.show(bannerBean.tipStr!!)
        }
    }

    /**
     * None of the five prefixes starts another, so their order does not change which branch runs.
     * The default functionType of 1 later becomes from_banner = true in the eraser flows.
     */
    fun dispatchFeature(pointId: String, functionType: Int = 1): Boolean {
        // Every id is logged, including those that end in the else branch.
        LogUtils2.log(pointId)

        return when {
            pointId.startsWith("MainFeature") -> {
                launchMainFeature(pointId, functionType)
            }

            pointId.startsWith("ESMCBTIATag") -> {
                requestEraserFeature(pointId, functionType)
            }

            pointId.startsWith("BFMCBTIATag_") -> {
                requestBeautifyFeature(pointId, functionType)
            }

            pointId.startsWith("PFMCBTIATag") -> {
                // A null additionalIntent means the image-fix intent carries only FUNCTION_TYPE.
                requestFeature(pointId, null, functionType)
            }

            pointId.startsWith("RemoveVideoWatermarkTabEnum") -> {
                requestRemoveWatermark(pointId, functionType)
            }

            else -> false
        }
    }

    /**
     * Opens the main page feature for the given key; returns false if the key is not handled
     */
    @SuppressLint("CheckResult")
    @CheckResult
    fun launchMainFeature(pointId: String, functionType: Int): Boolean {
        // Unlisted keys return false, so onBannerClick falls back to the banner's tip text.
        return when (pointId) {
            "MainFeatureAIFaceMosaic" -> { // AI Face Mosaic
                fragment.openAiFaceMosaic(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureSuperResolution" -> { // Super Resolution
                fragment.openSuperResolution(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureBodyReshape" -> { // Body Shaping
                fragment.openBodyReshape(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureColorization" -> { // Colorize
                fragment.openColorization(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureCollage" -> { // Collage
                fragment.openCollage(functionType, fromBannerId = pointId)
                true
            }

            "MainFeaturePuzzle" -> { // Puzzle and Collage
                // Puzzle opens the same collage screen as MainFeatureCollage.
                fragment.openCollage(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureHairStyle" -> { // Hair Style
                fragment.openHairStyle(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureFaceReshape" -> { // Face Shaping
                fragment.openFaceReshape(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureBeautyCamera" -> { // Beauty Camera
                fragment.openBeautyCamera(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureVideoEraser" -> { // Video Eraser
                // The video eraser goes through openVideoEraser with isVideo = true.
                fragment.openVideoEraser(isVideo = true, functionType = functionType, fromBannerId = pointId)
                true
            }

            "MainFeaturePhotoEraser" -> { // Photo Eraser
                fragment.openPhotoEraser(functionType, fromBannerId = pointId)
                true
            }

            "MainFeaturePhotoFix" -> { // Photo Repair
                fragment.openPhotoFix(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureAIExpand" -> { // AI Expand
                fragment.openAiExpand(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureAIArt" -> { // AI Drawing
                fragment.openAiArt(functionType = functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureAIHair" -> { // AI Hair Stylist
                fragment.openAiHair(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureRemoveBG" -> { // One-Click Photoshop
                // Reuses the photo eraser flow with a fixed eraser tag. The main key is passed as
                // fromHomeModuleItemId, so tracking records the home key rather than the eraser
                // tag. functionType is passed as pointFrom here.
                requestEraserFeature("ESMCBTIATag_OneClickPhotoshop", functionType, fromHomeModuleItemId = pointId)
                true
            }

            "MainFeatureClarityRestoration" -> { // Clarity Restoration
                fragment.openClarityRestoration(functionType, fromBannerId = pointId)
                true
            }

            "MainFeatureVideoFaceCoding" -> { // Video Face Coding
                // These listed keys return false like unlisted ones, so the banner's tip text is
                // shown.
                false
            }

            "MainFeatureVideoTrackingDelete" -> { // Video Tracking Delete
                false
            }

            "MainFeatureImageExperts" -> { // Image Experts
                false
            }

            else -> false

        }

    }

    /**
     * 移除水印，tab
     */
    @CheckResult
    fun requestRemoveWatermark(
        pointId: String,
        functionType: Int
    ): Boolean {
        // Text and unknown tabs both resolve to -1 and are reported as not handled.
        val functionId = resolveWatermarkTab(pointId)
        if (functionId == -1) return false

        // The method returns true before the permission result arrives. A denied permission still
        // counts as handled, so no tip is shown.
        fragment.requestStoragePermission { hasStoragePermission ->
            if (!hasStoragePermission) return@requestStoragePermission
            val intent = Intent(fragment.activity, VideoEditActivity::class.java)
            // FUNCTION_TYPE carries the tab index; for example,
            // "RemoveVideoWatermarkTabEnumFilter" sends 3.
            intent.putExtra("FUNCTION_TYPE", functionId)
            fragment.startActivity(intent)

            // Tracking runs only after the editor has actually been started.
            HomeFeatureTracker.trackVideoErase(functionType, pointId)
        }
        return true
    }

    /**
     * 检查是否有照片修复功能
     */
    @CheckResult
    fun requestFeature(
        pointId: String,
        additionalIntent: ((Intent) -> Unit)? = null,
        functionType: Int = 1
    ): Boolean {
        // Resolves the tag through PhotoFixMenu and records a retouch event once the screen opens.
        return requestImageFix(resolveImageFixId(pointId), additionalIntent) {
            HomeFeatureTracker.trackRetouch(functionType, pointId)
        }
    }

    /**
     * requestImageFix treats a result of -1 from this as an unhandled id.
     */
    fun resolveImageFixId(pointId: String): Int {
        return PhotoFixMenu.idForTag(pointId)
    }

    @CheckResult
    fun requestImageFix(
        imageFixId: Int,
        additionalIntent: ((Intent) -> Unit)? = null,
        afterLaunch: () -> Unit
    ): Boolean {
        // A value of -1 returns before any permission prompt is shown.
        if (imageFixId == -1) return false

        fragment.requestStoragePermission { hasStoragePermission ->
            if (!hasStoragePermission) return@requestStoragePermission
            val intent = Intent(fragment.activity, ImageFixActivity::class.java)
            intent.putExtra("FUNCTION_TYPE", imageFixId)
            // additionalIntent runs after FUNCTION_TYPE is set, so it can add extras or overwrite
            // that value.
            additionalIntent?.invoke(intent)
            fragment.startActivity(intent)
            // afterLaunch runs only when permission was granted and the activity was started.
            afterLaunch()
        }
        return true
    }

    /**
     * Opens the same eraser screen as requestEraserFeature, but with a function number the caller
     * has already resolved and a caller-supplied completion callback.
     */
    @CheckResult
    fun launchPhotoEraser(
        type: Int,
        pointFrom: Int = 1,
        afterLaunch: () -> Unit
    ): Boolean {
        if (type == -1) return false

        fragment.requestStoragePermission { hasStoragePermission ->
            if (!hasStoragePermission) return@requestStoragePermission
            val intent = Intent(fragment.activity, PhotoEraserActivity::class.java)
            intent.putExtra("FUNCTION_TYPE", type)
            // from_banner is true only when pointFrom is exactly 1; for example, 2 gives false.
            intent.putExtra("from_banner", pointFrom == 1)
            fragment.startActivity(intent)
            afterLaunch()
        }
        return true
    }

    /**
     * 橡皮擦
     */
    @CheckResult
    fun requestEraserFeature(
        pointId: String,
        pointFrom: Int,
        fromHomeModuleItemId: String = pointId
    ): Boolean {
        val functionId = resolveEraserId(pointId)
        if (functionId == -1) return false

        fragment.requestStoragePermission { hasStoragePermission ->
            if (!hasStoragePermission) return@requestStoragePermission
            val intent = Intent(fragment.activity, PhotoEraserActivity::class.java)
            intent.putExtra("FUNCTION_TYPE", functionId)
            intent.putExtra("from_banner", pointFrom == 1)
            fragment.startActivity(intent)

            // fromHomeModuleItemId defaults to pointId; MainFeatureRemoveBG overrides it with its
            // own home key.
            HomeFeatureTracker.trackPhotoErase(pointFrom, fromHomeModuleItemId)
        }
        return true
    }

    /**
     * 美化 美容
     */
    @CheckResult
    fun requestBeautifyFeature(
        pointId: String,
        pointFrom: Int
    ): Boolean {
        val functionId = resolveBodyFeatureId(pointId)
        if (functionId == -1) return false

        // There is no storage-permission step here; the launch waits for pickImage to deliver a
        // media file, whose source travels as IMAGE_SOURCE.
        fragment.pickImage { mediaFile ->
            val intent = Intent(fragment.activity, BodyBeautifyActivity::class.java)
            intent.putExtra("FUNCTION_TYPE", functionId)
            intent.putExtra("IMAGE_SOURCE", ImageSource.wrap(mediaFile.source))
            fragment.startActivity(intent)

            HomeFeatureTracker.trackPortraitBeauty(pointFrom, pointId)
        }
        return true
    }

    fun resolveEraserId(pointId: String): Int {
        return PhotoEraserFunction.tagToId(pointId)
    }

    fun resolveBodyFeatureId(pointId: String): Int {
        return BeautifyFunctionProvider.getTagIndex(pointId)
    }

    /**
     * Maps watermark tab ids to VideoEditActivity tab indexes, with -1 meaning not handled.
     */
    fun resolveWatermarkTab(pointId: String): Int {
        return when (pointId) {
            "RemoveVideoWatermarkTabEnumTime" -> 5
            "RemoveVideoWatermarkTabEnumFilter" -> 3
            "RemoveVideoWatermarkTabEnumText" -> -1
            "RemoveVideoWatermarkTabEnumEraser" -> 0
            "RemoveVideoWatermarkTabEnumSound" -> 4
            else -> -1
        }
    }
}
