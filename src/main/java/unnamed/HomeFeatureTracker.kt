/*
 * Reports taps on home-screen features as one analytics action, with each tap's feature label
 * stored in the bundle under a single key. Every track method ends in reportAction, which fills
 * the bundle with the shared params and then the label. Tagged features first pass their name,
 * selected-tag count and tag string through EventNameBuilder.build. The two run wrappers report
 * success or failure labels around a block and rethrow any caught error so callers still see it.
 */
package unnamed

import android.os.Bundle
import com.ralbenex.analytics.action.main.CodeException

object HomeFeatureTracker : ActionBase, ActionBundleSource {
    override val actionName: String = "home_tap_function_main"
    fun getTotalClicksKey(): String = "Total_feature_clicks"
    /**
     * Fixed to true, so isIgnored always returns false.
     */
    fun shouldReport(): Boolean = true

    override fun isIgnored(): Boolean = !shouldReport()

    fun fillBundle(bundle: Bundle) {
        putBaseParams(bundle)
        putExtraParams(bundle)
    }

    /** Logs the action with the common params and [label] under the total-clicks key. */
    fun reportAction(label: String) = report {
        fillBundle(it)
        // Written after fillBundle, so this label overwrites any value the base or extra params
        // put under the same key.
        it.putString(getTotalClicksKey(), label)
    }

    fun trackAiPainting(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("AI绘画", selectedTagList, totalTags)
    }

    fun trackBeautyCamera(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("美颜相机", selectedTagList, totalTags)
    }

    fun trackPortraitBeauty(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("人像美容", selectedTagList, totalTags)
    }

    fun trackAiExpand(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("AI扩展", selectedTagList, totalTags)
    }

    fun trackFaceDeblur(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("AI人脸去模糊", selectedTagList, totalTags)
    }

    fun trackCollage(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("拼图", selectedTagList, totalTags)
    }

    fun trackBlackWhiteColorize(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("黑白照片上色", selectedTagList, totalTags)
    }

    fun trackBodyRetouch(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("身材精修（进入人像美容）", selectedTagList, totalTags)
    }

    fun trackRetouch(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("修图", selectedTagList, totalTags)
    }

    fun trackAiHairSwap(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("AI换发", selectedTagList, totalTags)
    }

    /**
     * Plain-label methods like this one skip EventNameBuilder and report their fixed label
     * directly.
     */
    fun trackHsl() {
        reportAction("HSL")
    }

    fun trackOneTapCutout() {
        reportAction("一键抠图")
    }

    fun trackLiquify() {
        reportAction("液化")
    }

    fun trackPhotoErase(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("照片擦除", selectedTagList, totalTags)
    }

    fun trackVideoErase(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("视频擦除", selectedTagList, totalTags)
    }

    fun trackHairStyle(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("发型发色", selectedTagList, totalTags)
    }

    /**
     * The selected-tag count defaults to 0 and the tag string to null in every caller that omits
     * them; the combined label is then reported like any plain label.
     */
    fun reportEvent(actionName: String, selectedTagList: Int, totalTags: String?) {
        val combined = EventNameBuilder.build(actionName, selectedTagList, totalTags)
        reportAction(combined)
    }

    fun trackSearchTap() {
        reportAction("搜索(点击)")
    }

    fun trackSearchSwipe() {
        reportAction("搜索(滑动)")
    }

    fun trackInstagramBanner(clickUrl: String) {
        // Scheme checks are case-sensitive, so a URL starting with "HTTPS:" returns without
        // reporting; the instagram test is also a case-sensitive substring match anywhere in the
        // URL.
        if (!clickUrl.startsWith("https:") && !clickUrl.startsWith("http:")) return
        if (clickUrl.contains("instagram")) reportAction("banner跳转ins")
    }

    // Lossless upscale
    fun trackLosslessUpscale(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("无损放大", selectedTagList, totalTags)
    }

    // Sharpness repair
    fun trackSharpnessRepair(selectedTagList: Int = 0, totalTags: String? = null) {
        reportEvent("清晰度修复", selectedTagList, totalTags)
    }

    // Mutual switch tracking
    fun trackLosslessToSharpness() {
        reportAction("无损放大（清晰度修复切换到无损放大）")
    }

    /**
     * The call label goes out before block runs and the success label only after it returns
     * normally. An Exception from block reports the failure label and is rethrown unchanged; a
     * Throwable that is not an Exception skips the failure label.
     */
    fun <T> runLosslessUpscale(block: () -> T): T {
        try {
            reportAction("调用无损放大")
            return block().also {
                reportAction("无损放大成功")
            }
        } catch (err: Exception) {
            reportAction("无损放大失败")
            throw err
        }
    }

    @Throws(CodeException::class)
    fun <T> runSharpnessRepair(block: () -> T): T {
        // Unlike runLosslessUpscale, no call label is reported, and runCatching also catches
        // non-Exception throwables. Only a CodeException gets a failure label, with its errorCode
        // appended after "&code=", so errorCode 500 ends the label in "&code=500"; every caught
        // error is rethrown.
        return runCatching {
            block().also {
                reportAction("清晰度成功")
            }
        }.getOrElse { err ->
            when (err) {
                is CodeException -> {
                    reportAction("清晰度失败&code=${err.errorCode}")
                }
            }
            throw err
        }
    }

    fun trackSharpnessToLossless() {
        reportAction("清晰度修复（无损放大切换到清晰度修复）")
    }

}
