/*
 * Holds the intent keys and choice-mode values used by the picker, plus factory methods that pair
 * a launcher with the media types to request. Each factory wraps a Context, ComponentActivity or
 * Fragment in the matching ActivityLauncher and returns a PermissionRequest for all media, images
 * only or videos only. One finish callback is kept as shared state: withFinishCallback hands out
 * finishGalleryActivity only while that callback is set, and finishGalleryActivity runs the
 * callback once and then clears it.
 */
package unnamed

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment

object MediaPicker {
    const val INPUT_CHOICE_MODE_KEY = "KEY_INPUT_CHOICE_MODE" // 选择方式，单选、多选
    const val CHOICE_MODE_SINGLE = 1// 单选
    const val CHOICE_MODE_MULTIPLE = 2// 多选
    const val RESULT_SINGLE_KEY = "KEY_RESULT_SINGLE" // 返回的单选
    const val RESULT_MULTIPLE_KEY = "KEY_RESULT_MULTIPLE" // 返回的多选


    // 请求的媒体类型
    const val INPUT_MEDIA_TYPE_KEY = "KEY_INPUT_MEDIA_TYPE"

    // 资源选择策略
    const val STRATEGY_TYPE_KEY = "KEY_STRATEGY_TYPE"

    // 额外的参数
    const val STRATEGY_PARAMETER_KEY = "KEY_STRATEGY_PARAMETER"

    // 最大可以选择的数量
    const val MAX_SELECT_KEY = "KEY_MAX_SELECT"

    // 关闭页面时是否返回选择的内容
    const val SELECTED_AFTER_FINISH_KEY = "KEY_SELECTED_AFTER_FINISH"

    // 选择完资源后，跳往的目标界面
    const val TARGET_INTENTION_AFTER_SELECTION_KEY =
        "KEY_TARGET_INTENTION_AFTER_SELECTION"

    // 不允许订阅路由
    const val DISABLE_SUBSCRIBE_ROUTE_KEY = "KEY_DISABLE_SUBSCRIBE_ROUTE"

    const val BUILD_VERSION = 20231202

    @PublishedApi
    internal var finishCallback: (() -> Unit)? = null

    @JvmStatic
    fun allMedia(context: Context): PermissionRequest {
        // The spread operator passes the three media types as separate vararg values, so the array
        // is not passed as one value.
        return PermissionRequest(ActivityLauncher.ContextLauncher(context), *mediaTypes)
    }

    @JvmStatic
    fun allMedia(activity: ComponentActivity): PermissionRequest {
        return PermissionRequest(ActivityLauncher.ComponentActivityLauncher(activity), *mediaTypes)
    }

    @JvmStatic
    fun allMedia(fragment: Fragment): PermissionRequest {
        return PermissionRequest(ActivityLauncher.FragmentLauncher(fragment), *mediaTypes)
    }

    @JvmStatic
    fun imageOnly(context: Context): PermissionRequest {
        return PermissionRequest(ActivityLauncher.ContextLauncher(context), MediaType2.IMAGE)
    }

    @JvmStatic
    fun imageOnly(activity: ComponentActivity): PermissionRequest {
        return PermissionRequest(ActivityLauncher.ComponentActivityLauncher(activity), MediaType2.IMAGE)
    }

    @JvmStatic
    fun imageOnly(fragment: Fragment): PermissionRequest {
        return PermissionRequest(ActivityLauncher.FragmentLauncher(fragment), MediaType2.IMAGE)
    }

    @JvmStatic
    fun videoOnly(context: Context): PermissionRequest {
        return PermissionRequest(ActivityLauncher.ContextLauncher(context), MediaType2.VIDEO)
    }

    @JvmStatic
    fun videoOnly(activity: ComponentActivity): PermissionRequest {
        return PermissionRequest(ActivityLauncher.ComponentActivityLauncher(activity), MediaType2.VIDEO)
    }

    @JvmStatic
    fun videoOnly(fragment: Fragment): PermissionRequest {
        return PermissionRequest(ActivityLauncher.FragmentLauncher(fragment), MediaType2.VIDEO)
    }

    /**
     * The getter builds a new array on every read, so a caller that changes its copy does not
     * change what later callers get.
     */
    val mediaTypes: Array<MediaType2>
        get() = arrayOf(MediaType2.IMAGE, MediaType2.VIDEO, MediaType2.GIF)

    /**
     * The listener gets a reference to finishGalleryActivity only while a callback is registered.
     * With no callback, the listener is never invoked.
     */
    fun withFinishCallback(withFinishListener: (() -> Unit) -> Unit) {
        if (finishCallback != null) {
            withFinishListener(::finishGalleryActivity)
        }
    }

    @MainThread
    fun finishGalleryActivity() {
        // An exception thrown by the callback is printed and swallowed, so the line after this
        // block still runs and clears the callback.
        try {
            finishCallback?.invoke()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // After one call the callback is gone, so a repeat call does nothing until a new callback
        // is set.
        finishCallback = null
    }

}
