/*
 * Handles router actions for the main screen by matching the action string. Some actions reply
 * through Router.sendResult with a new object or an Activity class, and one navigates to
 * MainActivity. "tutorialJump" reads a sign string from the params and maps its prefix to a tab.
 * It then builds an Intent for that tab's Activity, carrying a FUNCTION_TYPE extra derived from
 * the full sign, and starts it from the top Activity. Unmatched actions get a networkError result.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.ralbenex.bodybeautify.BodyBeautifyActivity
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.MainActivity
import com.ralbenex.telsatec.ShortcutDispatcherActivity
import com.ralbenex.telsatec.clound.CloudFragmentDelegate
import com.telsatec.facemosaic.FaceMosaicActivity
import com.telsatec.video.VideoEditActivity

/**
 * 主页面路由器
 */
class MainRouter : ActionHandler {
    /**
     * This is the fixed name this handler reports.
     */
    override val name: String
        get() = "Main"

    /**
     * 视图页项常量
     */
    object Tab {
        /**
         * These are tab ids returned by parseTabTag and switched on by createTabIntent. NO_TAB
         * also serves as the fallback function id in getVideoEditFunction.
         */
        const val BODY_BEAUTIFY = 1
        const val PHOTO_ERASER = 2
        const val IMAGE_FIX = 3
        const val VIDEO_EDIT = 4
        const val FACE_MOSAIC = 5

        const val NO_TAB = -1
        const val ZERO = 0
    }

    /**
     * Each branch returns as soon as it has acted, so the trailing networkError reply is reached
     * only for an action that matches no branch.
     */
    override fun handle(router: Router): Boolean {
        when (router.action) {
            "getCloudFragment" -> {
                Router.sendResult(router.callbackId, Response2.success(CloudFragmentDelegate()))
                return false
            }
            "tutorialJump" -> {
                // The top Activity is needed both as the Intent context and to start the Activity.
                // Without one, the handler replies with networkError and does nothing else.
                val activity = ActivityStack.getTopActivity()
                val sign = router.params?.get("tutorial_base_sign") as? String
                if (activity == null) {
                    Router.sendResult(router.callbackId, Response2.networkError())
                    return false
                }
                LogUtils2.logInfo(TAG, "sign = $sign")
                // A missing or non-String sign sends no reply at all and still returns true.
                if (sign != null) {
                    // An unrecognised prefix leaves tabIndex null, which falls through to the
                    // networkError reply below.
                    val tabIndex = parseTabTag(sign)
                    if (tabIndex != null) {
                        val intent = createTabIntent(sign, tabIndex, activity)
                        if (intent != null) {
                            activity.startActivity(intent)
                        }
                        return true
                    }
                    Router.sendResult(router.callbackId, Response2.networkError())
                }
                return true
            }

            "getShortcutDispatcherActivity" -> {
                Router.sendResult(
                    router.callbackId,
                    Response2.success(ShortcutDispatcherActivity::class.java)
                )
                return false
            }
            "MainActivity" -> {
                Navigator2.navigate(router, MainActivity::class.java)
                return false
            }
            "GetRouteRepository" -> {
                Router.sendResult(
                    router.callbackId,
                    Response2.success(FeatureListManager())
                )
                return false
            }
        }
        // 未匹配到路由，返回错误
        Router.sendResult(router.callbackId, Response2.networkError())
        return true
    }

    // 解析标签：仅依赖入参 sign 字符串
    private fun parseTabTag(tag: String): Int? {
        // Signs are matched by prefix, so each TAG_VIDEO_EDIT_* constant also selects
        // Tab.VIDEO_EDIT, because all four start with TAG_VIDEO_EDIT. None of the five prefixes is
        // a prefix of another, so the branch order does not change the result.
        return when {
            tag.startsWith(TAG_BODY_BEAUTIFY) -> Tab.BODY_BEAUTIFY
            tag.startsWith(TAG_PHOTO_ERASER) -> Tab.PHOTO_ERASER
            tag.startsWith(TAG_IMAGE_FIX) -> Tab.IMAGE_FIX
            tag.startsWith(TAG_VIDEO_EDIT) -> Tab.VIDEO_EDIT
            tag.startsWith(TAG_FACE_MOSAIC) -> Tab.FACE_MOSAIC
            else -> null
        }
    }

    // 根据 sign 与 tabIndex 创建目标 Activity 的 Intent
    private fun createTabIntent(sign: String, tabIndex: Int, context: Context): Intent? {
        // Every tab except FACE_MOSAIC puts a FUNCTION_TYPE int computed from the whole sign. The
        // lookups for body beautify, photo eraser and image fix are delegated to their own tables.
        return when (tabIndex) {
            Tab.BODY_BEAUTIFY -> Intent(context, BodyBeautifyActivity::class.java)
                .putExtra(
                    "FUNCTION_TYPE",
                    getBodyBeautifyFunction(sign)
                )
            Tab.PHOTO_ERASER -> {
                Intent(context, PhotoEraserActivity::class.java)
                    .putExtra(
                        "FUNCTION_TYPE",
                        getPhotoEraserFunction(sign)
                    )
            }
            Tab.IMAGE_FIX -> Intent(context, ImageFixActivity::class.java)
                .putExtra(
                    "FUNCTION_TYPE",
                    getImageFixFunction(sign)
                )
            Tab.VIDEO_EDIT -> Intent(context, VideoEditActivity::class.java)
                .putExtra(
                    "FUNCTION_TYPE",
                    getVideoEditFunction(sign)
                )
            // Face mosaic is opened without a FUNCTION_TYPE extra.
            Tab.FACE_MOSAIC -> Intent(context, FaceMosaicActivity::class.java)
            else -> null
        }
    }

    private fun getPhotoEraserFunction(sign: String): Int {
        val fn = PhotoEraserFunction.tagToId(sign)
        return fn
    }

    private fun getImageFixFunction(sign: String): Int {
        val fn = PhotoFixMenu.idForTag(sign)
        return fn
    }

    private fun getVideoEditFunction(sign: String): Int {
        // The full sign is compared for equality here, not by prefix. Example:
        // "RemoveVideoWatermarkTabEnumSound" first selects tab 4 by prefix and then function 4. A
        // bare TAG_VIDEO_EDIT sign gets NO_TAB (-1).
        val fn = when (sign) {
            TAG_VIDEO_EDIT_TIME -> 5
            TAG_VIDEO_EDIT_FILTER -> 3
            TAG_VIDEO_EDIT_ERASER -> 0
            TAG_VIDEO_EDIT_SOUND -> 4
            else -> Tab.NO_TAB
        }
        return fn
    }

    private fun getBodyBeautifyFunction(sign: String): Int {
        val fn = BeautifyFunctionProvider.getTagIndex(sign)
        return fn
    }

    companion object {
        private const val TAG = "MainComponent"

        // 视图页签标签
        private const val TAG_BODY_BEAUTIFY = "BFMCBTIATag_"
        /**
         * Only TAG_BODY_BEAUTIFY has a trailing underscore. Because matching is by prefix, a body
         * beautify sign must include that underscore to be recognised.
         */
        private const val TAG_PHOTO_ERASER = "ESMCBTIATag"
        private const val TAG_IMAGE_FIX = "PFMCBTIATag"
        private const val TAG_VIDEO_EDIT = "RemoveVideoWatermarkTabEnum"
        private const val TAG_FACE_MOSAIC = "MainFeature"

        // 视频编辑片段类型
        private const val TAG_VIDEO_EDIT_ERASER = "RemoveVideoWatermarkTabEnumEraser"
        private const val TAG_VIDEO_EDIT_SOUND = "RemoveVideoWatermarkTabEnumSound"
        private const val TAG_VIDEO_EDIT_TIME = "RemoveVideoWatermarkTabEnumTime"
        private const val TAG_VIDEO_EDIT_FILTER = "RemoveVideoWatermarkTabEnumFilter"
    }
}
