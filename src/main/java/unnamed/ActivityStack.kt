package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.codeutils.StringUtils
import java.util.Stack

/**
 * Activity 栈, 统一管理 Activity.
 */
class ActivityStack private constructor() {

    /**
     * Read-only view of the live stack, not a copy; the last element is the top activity.
     */
    val activities: List<Activity> get() = stack

    /**
     * 与 Application 的生命周期同步
     */
    private val activityStack: Stack<Activity> by lazy { createStack() }

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks by lazy {
        createLifecycleCallbacks()
    }

    private val stack: Stack<Activity>
        get() = activityStack

    /**
     * 创建 Activity 栈.
     *
     * 使用懒加载初始化属性 [activityStack] 时调用.
     *
     * @return Activity 栈实例
     */
    private fun createStack(): Stack<Activity> {
        return Stack()
    }

    /**
     * 创建生命周期回调.
     *
     * 使用懒加载初始化属性 [lifecycleCallbacks] 时调用.
     *
     * @return [Application.ActivityLifecycleCallbacks] 子类实例
     */
    private fun createLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
        return ActivityStackTracker()
    }

    /**
     * 查找适用的 Activity. 沿 [context] 的 baseContext 链查找特定的 Activity.
     *
     * @return 找到的 Activity, 未找到时为 null
     */
    inline fun <reified T : Activity> findActivity(context: Context): T? {
        // An Activity of another type gives null here instead of searching further.
        if (context is Activity) {
            return context as? T
        }
        // The walk stops after the first Activity or at a context that is not a ContextWrapper, so
        // it never looks past the nearest Activity.
        return (generateSequence(context) {
            if (it is Activity) null else (it as? ContextWrapper)?.baseContext
        }.filter { it is T }.firstOrNull() as T?)
    }

    /**
     * 查找适用的 Activity. 通过 View 查找特定的 Activity.
     *
     * @return 适用的 Activity
     */
    inline fun <reified T : Activity> findActivityFromView(view: View): T? {
        return findActivity<T>(view.context)
    }

    /**
     * 销毁所有的 Activity.
     */
    fun finishAll() {
        finishActivities(false)
    }

    /**
     * 销毁所有的 Activity.
     *
     * @param skipAnimation 是否需要动画效果
     */
    fun finishActivities(skipAnimation: Boolean) {
        activities.forEach {
            it.finish()
            if (!skipAnimation) {
                it.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * 获取根 Activity, 启动器页面名.
     *
     * @return 根 Activity, 启动器页面
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun getLauncherActivity(packageName: String): String {
        // Blank names give an empty string without querying the package manager.
        if (StringUtils.isBlank(packageName)) {
            return ""
        }
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(packageName)
        val info = AppUtils.getApplication().packageManager.queryIntentActivities(intent, 0)
        // With several launcher entries only the first match is returned; none gives "".
        return if (info.size == 0) "" else info[0].activityInfo.name
    }

    /**
     * 注册 Activity 栈.
     *
     * @param application 上下文
     */
    fun register(application: Application) {
        // Activities created before this call are never pushed onto the stack.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    companion object {
        /**
         * Bumped on every push, reorder and removal, so readers can compare it to detect changes.
         */
        var stackVersion: Int = 0

        fun getStack(instance: ActivityStack): Stack<Activity> {
            return instance.stack
        }

        val instance: ActivityStack = ActivityStack()

        /**
         * 当前 Activity.
         */
        @JvmStatic
        fun getTopActivity(): Activity? {
            // Null when no activity is tracked.
            return instance.activities.lastOrNull()
        }
    }
}
