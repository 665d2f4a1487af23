package unnamed

import com.ralbenex.commont.base.activity.BaseActivity
import java.lang.ref.WeakReference

/**
 * 权限请求执行者
 *
 * 实现具体的权限请求逻辑，在权限结果回调中处理授权结果。
 * 通过 [WeakReference] 持有 [BaseActivity] 引用。
 *
 * @param builder 权限请求构建者，包含 Activity 引用、权限列表和拒绝处理器
 */
class PermissionRequester internal constructor(
    builder: PermissionRequestBuilder,
    private val overlayEnabled: Boolean
) : PermissionRequestCallback {

    /** Activity 弱引用 */
    private val activityRef = WeakReference(builder.getActivity())

    /** 权限拒绝处理器 */
    private val denialHandler: PermissionDenialHandler = builder.getDenialHandler()

    /** 需请求的权限列表 */
    private val permissions: Array<String> = builder.getPermissions()

    /**
     * 执行权限请求
     *
     * 调用 [BaseActivity.requestPermissionsWithCallback] 发起权限请求，在结果回调中
     * 通过 [onResult] 处理授权结果。
     */
    override fun request() {
        // This logs before the null check, so a cleared reference is logged as well.
        ActivityLogger.log(activityRef.get())
        val activity = activityRef.get()
        // If the activity was already collected, this is treated as a cancel so the handler still
        // gets a callback.
        if (activity == null) {
            denialHandler.onCancel()
            return
        }
        // A null result counts as not granted.
        activity.requestPermissionsWithCallback(overlayEnabled, *permissions) { granted ->
            onResult(granted == true, activity, denialHandler, *permissions)
        }
    }

    /**
     * 取消权限请求
     *
     * 通知拒绝处理器执行取消操作。
     */
    override fun cancel() {
        // Only notifies the handler; nothing else is undone here.
        denialHandler.onCancel()
    }
}
