/*
 * Base for a page's content layer: it holds a route, a coroutine scope, a manager and an activity,
 * and hands navigation and results over to the manager. The framework binds these through the
 * chainable with* methods. Calls that need the bound route (pop, finish) do nothing while it is
 * null, and every navigation call does nothing without a manager; isReady reports whether manager,
 * activity and route are all present. Results come in through dispatchResult into the overridable
 * onResult. findTransmitData walks the manager's route stack downward from this content's route,
 * returns the first matching typed value held by a content instance and logs the outcome through
 * Logger3.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.annotation.MainThread
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.VirtualFragmentResult
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import kotlinx.coroutines.CoroutineScope

/**
 * 表示 VirtualFragment 内容层（Content 层）。
 *
 * 该类定义了 Fragment 内容层应该关心的生命周期、导航、取消、获取参数等 API。
 *
 */
abstract class VirtualFragmentContent<T : VirtualFragmentRoute> : VirtualFragmentRenderer<T> {

    // 当前内容关联的路由对象（可能为 null，表示尚未初始化）
    @PublishedApi
    internal var route: T? = null
        /**
         * Subclasses and callers can read the route but can only change it through withRoute.
         */
        private set

    // 用于在内容层启动协程的 CoroutineScope
    var scope: CoroutineScope? = null

    // 框架管理器，负责与导航、生命周期相关的基础设施交互
    var manager: VirtualFragmentManager? = null

    // 持有当前内容的 ComponentActivity，可能为 null
    var activity: ComponentActivity? = null

    // 基本操作
    /**
     * 弹出当前内容绑定的路由（如果存在）。
     */
    fun popCurrentRoute() {
        // Returns silently when no route is bound, and a null manager skips the call too, so
        // unbound content never pops anything.
        val r = route ?: return
        manager?.popToRoute(r, true)
    }

    /**
     * 当前内容是否已经准备好可以安全操作（即 manager 与 activity 都已就绪且 route 非 null）。
     */
    fun isReady(): Boolean =
        manager != null && activity != null && route != null

    /**
     * 当前内容对应的路由是否处于可视状态。
     */
    fun isCurrentRouteVisible(): Boolean = route?.let { r ->
        manager?.run { r.isMainRoute() }
    } ?: false

    /**
     * 当前路由是否位于栈顶（是否正在被显示）。
     */
    fun isRouteStacked(): Boolean = manager?.isTopRoute(route) ?: false

    /**
     * 拦截返回事件。默认不拦截，子类可覆写此方法以自定义 back 行为。
     * @return true 表示已处理并拦截返回键；false 表示继续默认处理
     */
    open fun interceptBack(): Boolean = false

    /**
     * 当内容为他人启动的路由返回结果时回调。
     * 子类可覆写以处理 `VirtualFragmentResult`。
     *
     * @param route 产生结果的路由对象
     * @param result 路由返回的结果对象
     */
    internal open fun onResult(route: VirtualFragmentRoute, result: VirtualFragmentResult) {
        // 默认空实现，供子类覆写
    }

    // 对外生命周期方法 -- 语义封装
    /**
     * 以指定的业务码结束当前路由。
     *
     * @param resultCode 返回给调用方的结果码（例如成功、取消等）
     */
    @Suppress("unused")
    fun finishWithCode(resultCode: Int) {
        // The bare code is wrapped in a new result together with this content's route, e.g.
        // finishWithCode(1) completes the route with VirtualFragmentResult(1).
        val r = route ?: return
        manager?.completeWithResult(r, VirtualFragmentResult(resultCode))
    }

    /**
     * 以完整的 `VirtualFragmentResult` 对象结束当前路由并回传结果。
     *
     * @param result 要回传的结果对象
     */
    @Suppress("unused")
    fun finishWithResult(result: VirtualFragmentResult) {
        val r = route ?: return
        manager?.completeWithResult(r, result)
    }

    /**
     * 通过管理器发起一个新的路由。
     *
     * @param route 要启动的路由对象
     */
    @Suppress("unused")
    fun <R : VirtualFragmentRoute> pushRoute(route: R) {
        // Unlike navigateTo, the current route is not passed along, so the manager gets no source
        // route for this start.
        manager?.startRouteFromMain(route)
    }

    // Internal lifecycle methods
    /**
     * 绑定当前内容到一个 `ComponentActivity`。
     * 该方法为内部初始化使用，外部不建议直接调用。
     *
     * @param activity 绑定的 `ComponentActivity` 实例
     * @return this（便于链式调用）
     */
    @PublishedApi
    internal fun withActivity(activity: ComponentActivity?): VirtualFragmentContent<T> {
        // Each with* setter stores its argument as is, including null, and returns this, so calls
        // like withActivity(a).withScope(s).withManager(m).withRoute(r) can be chained in any
        // order.
        this.activity = activity
        return this
    }

    /**
     * 绑定协程作用域，用于在内容层启动协程任务。
     *
     * @param scope 绑定的 `CoroutineScope`
     * @return this
     */
    @PublishedApi
    internal fun withScope(scope: CoroutineScope?): VirtualFragmentContent<T> {
        this.scope = scope
        return this
    }

    /**
     * 绑定管理器实例，以便内容层能够调用导航与生命周期接口。
     *
     * @param manager 框架管理器实例
     * @return this
     */
    @PublishedApi
    internal fun withManager(manager: VirtualFragmentManager?): VirtualFragmentContent<T> {
        this.manager = manager
        return this
    }

    /**
     * 绑定当前内容对应的路由对象，内容层将以此路由为上下文进行操作。
     *
     * @param route 该内容对应的路由对象
     * @return this
     */
    @PublishedApi
    internal fun withRoute(route: T?): VirtualFragmentContent<T> {
        // Binding null here makes isReady false and turns pop, the finish methods and
        // findTransmitData into no-ops.
        this.route = route
        return this
    }

    // Navigation methods
    /**
     * 以当前 `route` 为上下文发起导航到另一个 `VirtualFragmentRoute`。
     * 默认行为为向栈中推入新路由（replace = false）。
     *
     * @param route 目标路由
     */
    @Suppress("unused")
    fun <R : VirtualFragmentRoute> navigateTo(route: R) {
        // The current route, which may be null, is passed as the source, and false asks the
        // manager to push rather than replace.
        manager?.startFragment(route, this.route, false)
    }

    /**
     * 以当前 `route` 为替换上下文，发起一个用于替换现有路由的目标路由。
     * 此操作会用目标路由替换当前路由（replace = true）。
     *
     * @param route 要替换为的目标路由
     */
    @Suppress("unused")
    fun <R : VirtualFragmentRoute> replaceWith(route: R) {
        // Same call as navigateTo but with true, so the manager replaces instead of pushing.
        manager?.startFragment(route, this.route, true)
    }

    /**
     * 返回上一页（等同于 popCurrentRoute）。
     * 子类可以覆写此方法以自定义后退逻辑，默认实现会弹出当前路由。
     */
    open fun pop() {
        // The default body matches popCurrentRoute, but overriding pop leaves popCurrentRoute
        // unchanged, since that method is not open.
        val r = route ?: return
        manager?.popToRoute(r, true)
    }

    /**
     * 接收由当前内容启动的其他路由回传的结果。
     *
     * @param route 启动并返回结果的路由对象
     * @param result 路由返回的结果
     */
    internal fun dispatchResult(route: VirtualFragmentRoute, result: VirtualFragmentResult) {
        // A final internal entry point that forwards unchanged to the overridable onResult, so
        // overriding onResult is how a subclass reacts to results.
        onResult(route, result)
    }

    /**
     * 从当前路由开始沿路由栈向下查找与 key 匹配的传递数据。
     *
     * @param key 任意类型的 key
     * @param T 任意类型的 value
     * @return 任意类型的 value，如果找不到则返回 null
     */
    @MainThread
    inline fun <reified T> findTransmitData(key: TypedKey<T>): T? {
        // The function's own T shadows the class's route type. Both the bound route and the
        // manager must exist, otherwise the lookup returns null without logging.
        val route = route ?: return null
        val manager = manager ?: return null
        val stack = manager.routeStack

        // 找到当前 route 在栈中的索引
        val idx = stack.indexOfLast { it == route }
        // indexOfLast matches by equals and picks the topmost occurrence if the route appears more
        // than once; -1 means this content's route is not in the stack, which is logged as a
        // warning and yields null.
        if (idx == -1) {
            // 临时写入当前的日志配置，输出后若配置未被他处修改则恢复原值
            val offset = Logger3.config.offset
            val count = Logger3.config.count
            // When Logger3 is disabled, nothing is logged and the config is not written.
            if (Logger3.config.enabled) {
                val previousOffset: Int
                val previousCount: Int
                synchronized(Logger3.config) {
                    previousOffset = Logger3.config.offset
                    previousCount = Logger3.config.count
                }
                Logger3.config.offset = offset
                Logger3.config.count = count
                try {
                    Logger3.w("VirtualFragmentManager",
                        "Start route: $route not found in fragment route stack: ${manager.routeStack}")
                } finally {
                    synchronized(Logger3.config) {
                        if (Logger3.config.offset == offset && Logger3.config.count == count) {
                            Logger3.config.offset = previousOffset
                            Logger3.config.count = previousCount
                        }
                    }
                }
            }
            return null
        }

        // The walk goes only from this route toward the bottom of the stack, e.g. with stack [A,
        // B, C] and this content on B, B is checked first, then A, and C is never examined; the
        // nearest match wins.
        for (i in idx downTo 0) {
            val routeNeedToFound = manager.routeStack[i]
            val clazz = routeNeedToFound.clazzContentKey()
            // Instances are looked up by the route's content key; a missing entry, or one that is
            // not a VirtualFragmentContent, becomes null and is skipped.
            val fragmentInstance = manager.fragmentInstances[clazz] as? VirtualFragmentContent<*>

            // A match needs the instance to also be a TypedEntry whose key equals the requested
            // key. If its value then fails the cast, the search moves on to the next lower route.
            // With reified T the cast checks only the runtime class, so the type arguments of a
            // generic T are not verified.
            if (fragmentInstance is TypedEntry<*, *> && fragmentInstance.key == key) {
                (fragmentInstance.value as? T)?.let { t ->
                    val offset = Logger3.config.offset
                    val count = Logger3.config.count
                    if (Logger3.config.enabled) {
                        val previousOffset: Int
                        val previousCount: Int
                        synchronized(Logger3.config) {
                            previousOffset = Logger3.config.offset
                            previousCount = Logger3.config.count
                        }
                        Logger3.config.offset = offset
                        Logger3.config.count = count
                        try {
                            Logger3.d2("VirtualFragmentManager",
                                "Found transmit data for key: $key in fragment: $fragmentInstance ,startRoute: $route")
                        } finally {
                            synchronized(Logger3.config) {
                                if (Logger3.config.offset == offset && Logger3.config.count == count) {
                                    Logger3.config.offset = previousOffset
                                    Logger3.config.count = previousCount
                                }
                            }
                        }
                    }
                    return t
                }
            }
        }
        // 找到最后也没有找到，返回 null
        val offset = Logger3.config.offset
        // Reached only after every route from idx down to 0 was checked without a usable match.
        val count = Logger3.config.count
        if (Logger3.config.enabled) {
            val previousOffset: Int
            val previousCount: Int
            synchronized(Logger3.config) {
                previousOffset = Logger3.config.offset
                previousCount = Logger3.config.count
            }
            Logger3.config.offset = offset
            Logger3.config.count = count
            try {
                Logger3.w("VirtualFragmentManager",
                    "Transmit data for key: $key not found starting from route: $route in fragment route stack: ${manager.routeStack}")
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.offset == offset && Logger3.config.count == count) {
                        Logger3.config.offset = previousOffset
                        Logger3.config.count = previousCount
                    }
                }
            }
        }

        return null
    }

    /**
     * 渲染内容并提供对绑定路由的访问。
     * 实现类必须实现该方法以返回表示内容的 `Composable`。
     *
     * @param paddingValues Scaffold 或上层提供的内边距值，用于处理 content padding
     * @param route 当前渲染时对应的路由实例（非空）
     */
    @Composable
    abstract override fun render(paddingValues: PaddingValues, route: T)
}
