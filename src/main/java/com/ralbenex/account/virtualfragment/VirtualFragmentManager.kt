/*
 * Keeps a Compose-observable stack of routes and a cache of page instances keyed by each route's
 * content key, and turns navigation calls into edits of that stack. startFragment, popBackStack,
 * popToRoute, popToRouteType, completeWithResult and updateRouteStack each trim or push the stack.
 * They then promote a lone remaining route to mainRoute, try to deliver a pending result to the
 * top page, and call every change listener. Results wait per target routeType until the top page's
 * cached instance reports ready. register must run before entryFactory yields real content, and
 * saveState/restoreState carry the stack and pending results through a Bundle.
 */
package com.ralbenex.account.virtualfragment

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.annotation.MainThread
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap
import androidx.collection.MutableScatterMap
import androidx.collection.emptyIntObjectMap
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.mutableScatterMapOf
import androidx.collection.mutableScatterSetOf
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.app.ActivityCompat
import androidx.core.os.BundleCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import unnamed.AppEnv
import unnamed.LifecycleFragmentHost
import unnamed.Logger
import unnamed.TypedEntry
import unnamed.TypedKey
import unnamed.VirtualFragmentContent

/**
 * 一个管理路由堆栈和片段生命周期的管理器。
 * 负责维护导航路由栈，并缓存由导航系统管理的 [VirtualFragmentContent] 实例。
 *
 * @param activity 所属的 Activity，可为空。
 * @param mainRoute 应用程序的起点或主路由。
 */
class VirtualFragmentManager(
    val activity: ComponentActivity?, var mainRoute: VirtualFragmentRoute
) {

    /**
     * A route-to-Nothing function whose every call fails with "Not initialized yet".
     */
    object UninitializedRoute : (VirtualFragmentRoute) -> Nothing {
        override fun invoke(p1: VirtualFragmentRoute): Nothing {
            error("Not initialized yet")
        }
    }

    /**
     * A function whose every call fails with a message that includes the argument it was given.
     */
    object UnknownScreen : (Any?) -> Nothing {
        override fun invoke(p1: Any?): Nothing {
            error("Unknown screen $p1")
        }
    }

    /**
     * 用于应用程序导航的路由堆栈。
     */
    val routeStack = mutableStateListOf<VirtualFragmentRoute>(mainRoute)


    /**
     * Handed to RegisterScope as paddingState and read on every render, so writing it through
     * setContentPadding recomposes registered pages with the new padding.
     */
    val contentPadding: MutableState<PaddingValues> = mutableStateOf(PaddingValues.Zero)

    /**
     * Keyed by each route's clazzContentKey(). getOrCreateFragmentInstance fills it and the entry
     * decorator's pop callback empties it, so a page keeps the same instance for as long as its
     * key has not been popped.
     */
    val fragmentInstances: MutableScatterMap<Any, VirtualFragmentContent<*>> = mutableScatterMapOf()

    /**
     * The first lambda runs when Navigation 3 reports a content key as popped and evicts that
     * cached instance, so a later visit builds a fresh one. The second lambda renders the entry
     * unchanged.
     */
    val entryDecorator = NavEntryDecorator<VirtualFragmentRoute>({ contentKey ->
        log { Logger.d(TAG, "Popping fragment key: $contentKey") }
        removeFragmentInstance(contentKey)
    }) { entry -> entry.Content() }


    // 用于存储前一个fragment的结果，key为目标fragment的routeType
    val fragmentResults =
        mutableIntObjectMapOf<FragmentResult>()

    /**
     * Called after each stack change that reaches the end of a navigation method. Being a set,
     * adding the same lambda instance twice keeps one copy.
     */
    @PublishedApi
    internal val changeListeners = mutableScatterSetOf<() -> Unit>()

    /**
     * The default gives any route an entry with empty content. Only register replaces it, because
     * the setter is private.
     */
    var entryFactory: (VirtualFragmentRoute) -> NavEntry<VirtualFragmentRoute> =
        { route -> NavEntry(route) {} }
        private set

    /**
     * 在日志启用时执行 [block]，并在执行期间保持 [Logger] 的调用栈偏移设置。
     */
    @PublishedApi
    internal inline fun log(block: () -> Unit) {
        // Captures the offset and depth, then returns before block runs when logging is disabled.
        val config = Logger.config
        val stackOffset = config.stackOffset
        val stackDepth = config.stackDepth
        if (!config.enabled) return
        val savedOffset: Int
        val savedDepth: Int
        // Snapshots the values under the config lock so they can be put back after block.
        synchronized(config) {
            savedOffset = config.stackOffset
            savedDepth = config.stackDepth
        }
        config.stackOffset = stackOffset
        config.stackDepth = stackDepth
        try {
            block()
        } finally {
            synchronized(config) {
                // Restores the snapshot only while the values are still the ones this call set, so
                // a change made during block is kept rather than overwritten.
                if (config.stackOffset == stackOffset && config.stackDepth == stackDepth) {
                    config.stackOffset = savedOffset
                    config.stackDepth = savedDepth
                }
            }
        }
    }

    private fun removeFragmentInstance(contentKey: Any) {
        // Removing a key that is not cached returns null, which is logged as the instance and
        // raises no error.
        val instance = fragmentInstances.remove(contentKey)
        log {
            Logger.d(TAG, "Removed fragment instance from cache for key: $contentKey instance: $instance")
        }
    }

    /**
     * 从主路由启动新路由，主路由之上的路由会先被弹出。
     *
     * @param route 要启动的新路由。
     */
    fun startRouteFromMain(route: VirtualFragmentRoute) {
        // Pops everything above the last occurrence of mainRoute and then pushes route. If route
        // already sits directly above mainRoute, it is kept instead, and nothing changes when it
        // is also the top. If mainRoute is not on the stack, nothing is popped.
        startFragment(route, mainRoute)
    }

    /**
     * 从 Bundle 恢复路由栈和片段结果。
     *
     * @param bundle 保存状态的 Bundle。
     */
    fun restoreState(bundle: Bundle) {
        // Replaces the stack wholesale. A missing list leaves the stack empty while mainRoute
        // keeps its previous value.
        val bundleStack = BundleCompat.getParcelableArrayList(
            bundle, STACK_KEY, VirtualFragmentRoute::class.java
        )

        routeStack.clear()
        if (bundleStack != null) {
            routeStack.addAll(bundleStack)
        }

        val restoredResults = readFragmentResults(
            bundle, RESULTS_KEY
        )
        // Merges into the existing results, so a restored result overwrites one with the same
        // target routeType and others stay. Nothing is dispatched and no listener is called here.
        fragmentResults.putAll(restoredResults)
    }

    /**
     * 将路由栈和片段结果保存到 Bundle。
     *
     * @param bundle Bundle 保存状态。
     */
    fun saveState(bundle: Bundle) {
        // Copies the snapshot list into an ArrayList because the Bundle API takes that type. Every
        // route must therefore be Parcelable.
        bundle.putParcelableArrayList(STACK_KEY, ArrayList(routeStack))
        // An empty result map writes nothing under RESULTS_KEY, and readFragmentResults then
        // treats the missing list as empty.
        saveFragmentResults(bundle, RESULTS_KEY, fragmentResults)
    }

    /**
     * 为栈顶下方的路由记录来自当前路由的结果，本方法不弹出路由。
     *
     * @param fromRoute 当前位于栈顶的路由。
     * @param result 要发送回上一个片段的结果。
     */
    private fun popWithResult(
        fromRoute: VirtualFragmentRoute, result: VirtualFragmentResult
    ) {
        // On an empty stack there is no sender, so the call silently does nothing.
        val currentStackRoute = routeStack.lastOrNull() ?: run {
            return
        }

        // Debug builds throw on a non-top sender. Release builds ignore the call.
        if (fromRoute != currentStackRoute) {
            if (AppEnv.isDebug()) {
                throw AssertionError(
                    "popWithResult called from a non-top route. from: $fromRoute, current: $currentStackRoute"
                )
            }
            return
        }

        // The route below the top is the receiver. With a single route, getOrNull(-1) returns null
        // and no result is recorded.
        val beforeRoute = routeStack.getOrNull(routeStack.size - 2) ?: run {
            if (AppEnv.isDebug()) {
                throw AssertionError("No route left in stack after popping. from: $fromRoute")
            }
            return
        }

        if (AppEnv.isDebug()) {
            // In debug builds, this throws if a different result is already pending under
            // fromRoute's own routeType.
            val lastFragment = fragmentResults[fromRoute.routeType]
            if (lastFragment != null && lastFragment.result != result) {
                throw AssertionError(
                    "Fragment instance for route ${beforeRoute} not found in cache when popping with result, and existing result also present."
                )
            }
        }
        // Stored under the receiver's routeType, so a newer result for the same type replaces an
        // older pending one. Example: with stack [A, B] and fromRoute B, the result is keyed by
        // A.routeType.
        fragmentResults[beforeRoute.routeType] =
            FragmentResult(
                from = fromRoute, to = beforeRoute, result = result
            )
        log {
            Logger.d(
                TAG,
                "Set fragment result from $fromRoute to $beforeRoute with result: $result"
            )
        }
    }

    /**
     * 启动新路由，可选择先弹出到 `popRoute`。
     *
     * - 如果 `popRoute` 存在于堆栈中，先弹出其之上的路由（`inclusive` 为 true 时连同 `popRoute` 一起弹出）。
     * - 如果 `singleTop` 为 true 且将被弹出的第一个路由正是 `route`，则保留它并只弹出其之后的路由；
     *   若它已在栈顶，则不做任何改动。
     * - 否则将 `route` 推送到栈顶。
     *
     * @param route 要导航到的新路由。
     * @param popRoute 可选的路由，先弹出到该位置再推送新路由。
     * @param inclusive 弹出时是否包含 `popRoute` 本身。
     * @param singleTop 确定是否使用 SingleTop 行为。
     */
    fun startFragment(
        route: VirtualFragmentRoute,
        popRoute: VirtualFragmentRoute? = null,
        inclusive: Boolean = false,
        singleTop: Boolean = true
    ) {
        val currentSize = routeStack.size
        // Example with stack [M, X, Y] and popRoute X: indexOfLast gives 1, so targetSize is 2, or
        // 1 when inclusive. A popRoute that is absent or null gives 3, which makes the call a
        // plain push.
        val targetSize = when {
            popRoute != null -> {
                // Find the index of popRoute
                val popIndex = routeStack.indexOfLast { it == popRoute }
                if (popIndex != -1) {
                    // If inclusive, pop popRoute itself. Otherwise, keep popRoute and pop what's after it.
                    // The resulting size is popIndex if inclusive, popIndex + 1 if not inclusive.
                    if (inclusive) popIndex else popIndex + 1
                } else {
                    currentSize // Target size is current size if popRoute not found
                }
            }
            else -> {
                currentSize // Target size is current size if no popRoute
            }
        }

        // SingleTop：目标位置上已是该路由时保留它，不再推送
        val keepExisting = singleTop && routeStack.getOrNull(targetSize) == route
        val actualTargetSize = if (keepExisting) targetSize + 1 else targetSize

        // If nothing above the kept route needs popping, the call returns without dispatching
        // results or notifying listeners.
        if (keepExisting && routeStack.size <= actualTargetSize) {
            log {
                Logger.d(
                    TAG,
                    "startFragment called with SingleTop and target route already at top. route: $route, popRoute: $popRoute, inclusive: $inclusive"
                )
            }
            return
        }

        while (routeStack.size > actualTargetSize) {
            routeStack.removeLastOrNull()
        }
        if (!keepExisting) {
            routeStack.add(route)
        }

        // A single remaining route becomes mainRoute. The check uses identity, so an equal but
        // distinct route object also replaces it.
        if (routeStack.size == 1 && routeStack.first() !== mainRoute) {
            log {
                Logger.w(
                    TAG,
                    "Main route changed from $mainRoute to ${routeStack.first()}"
                )
            }
            mainRoute = routeStack.first()
        }

        // Results are dispatched before listeners run, so the new top has already received its
        // result when observers react.
        dispatchFragmentResults()
        changeListeners.forEach { it() }
    }

    /**
     * 回传结果
     */
    @PublishedApi
    internal fun dispatchFragmentResults(): Boolean {
        // Returns true only when a result was actually handed to a ready top instance.
        if (fragmentResults.isEmpty()) {
            log {
                Logger.d(
                    TAG, "No fragment results to dispatch."
                )
            }
            return false
        }
        // Ensure all keys in fragmentResults are present in routeStack
        if (AppEnv.isDebug()) {
            // Debug builds throw when any pending result targets a type no longer on the stack.
            // Release builds drop such results in the removeIf below.
            fragmentResults.forEachValue { fragmentResult ->
                if (!routeStack.any { it.routeType == fragmentResult.to.routeType }) {
                    throw AssertionError(
                        "Fragment result map contains results for routes not in the current stack. Current stack: $routeStack, Result map keys: ${
                            fragmentResults.joinToString(", ") { key, _ -> key.toString() }
                        }"
                    )
                }
            }
        }
        // Remove fragment results for routes that are not in the current stack
        fragmentResults.removeIf { _, fragmentResult ->
            val isKeyInRouteStack = routeStack.any { it.routeType == fragmentResult.to.routeType }
            if (!isKeyInRouteStack) {
                log {
                    Logger.w(
                        TAG,
                        "Removing fragment result for route ${fragmentResult.to} not in stack. Current stack: $routeStack"
                    )
                }
            }
            !isKeyInRouteStack
        }

        // The cleanup ran first, so stale results are gone even when the stack is empty.
        val currentStackRoute = routeStack.lastOrNull() ?: run {
            log {
                Logger.w(
                    TAG,
                    "Current fragment route stack is empty when trying to dispatch results."
                )
            }
            return false
        }
        // Until the top entry has composed, there is no cached instance and the result stays
        // pending. fragmentContent calls this method again when the entry enters composition.
        val currentFragment =
            fragmentInstances[currentStackRoute.clazzContentKey()] as? VirtualFragmentContent<*>
        if (currentFragment != null) {
            // A page that is not ready keeps its result pending for a later dispatch.
            if (currentFragment.isReady()) {
                // Removing the result consumes it, so it is delivered at most once. Because it is
                // keyed by routeType, any top route of that type receives it.
                val result = fragmentResults.remove(currentStackRoute.routeType)
                if (result == null) {
                    log {
                        Logger.d(
                            TAG,
                            "No fragment result to dispatch for current route: $currentStackRoute"
                        )
                    }
                    return false
                }
                log {
                    Logger.d(
                        TAG,
                        "Dispatching fragment result from ${result.from} to ${result.to} with result: ${result.result}"
                    )
                }
                // The cache stores star-projected instances, so this cast is needed to pass the
                // sender route in.
                @Suppress("UNCHECKED_CAST")
                (currentFragment as VirtualFragmentContent<VirtualFragmentRoute>).dispatchResult(
                    result.from, result.result
                )
                return true
            } else {
                log {
                    Logger.w(
                        TAG,
                        "Fragment instance for route $currentStackRoute is not attached when dispatching result."
                    )
                }
                return false
            }
        } else {
            log {
                Logger.w(
                    TAG,
                    "Fragment instance for route $currentStackRoute not found in cache when dispatching result."
                )
            }
            return false
        }
    }

    fun removeChangeListener(listener: () -> Unit) {
        // Removal goes by equality, so the same lambda instance that was added must be passed.
        changeListeners.remove(listener)
    }

    fun setContentPadding(paddingValues: PaddingValues) {
        contentPadding.value = paddingValues
    }

    /**
     * Each call replaces the whole factory, so all route types must be registered within one
     * builder. Routes with no registered provider get an empty entry.
     */
    fun register(builder: RegisterScope.() -> Unit) {
        entryFactory = entryProvider<VirtualFragmentRoute>({ route -> NavEntry(route) {} }) {
            val registrar = RegisterScope(
                activity = activity,
                manager = this@VirtualFragmentManager,
                paddingState = contentPadding,
                entryScope = this,
            )
            registrar.builder()
        }
    }

    /**
     * Uses equality, whereas mainRoute promotion elsewhere compares by identity.
     */
    fun VirtualFragmentRoute.isMainRoute() = this == mainRoute

    /**
     * Checks if the top route in the stack is the specified route.
     *
     * @param top The route to check against the top of the stack.
     * @return `true` if the top route matches, `false` otherwise.
     */
    fun isTopRoute(top: VirtualFragmentRoute?): Boolean {
        // A null argument or an empty stack both give false.
        if (top == null) return false
        val route = routeStack.lastOrNull() ?: return false
        return route == top
    }

    /**
     * The caller edits the live stack directly, and no size rule is enforced. Afterwards the same
     * promotion, dispatch and listener steps run as in the other navigation methods.
     */
    inline fun updateRouteStack(builder: MutableList<VirtualFragmentRoute>.() -> Unit) {
        builder(routeStack)

        if (routeStack.size == 1 && routeStack.first() !== mainRoute) {
            log {
                Logger.w(
                    TAG,
                    "Main route changed from $mainRoute to ${routeStack.first()}"
                )
            }
            // 更新 mainRoute
            mainRoute = routeStack.first()
        }

        dispatchFragmentResults()
        changeListeners.forEach { it() }
    }

    /**
     * Given to the register builder as its receiver. It bundles the activity, the manager, the
     * padding state and the Navigation 3 scope that the inline helpers add providers to.
     */
    class RegisterScope(
        val activity: ComponentActivity?,
        val manager: VirtualFragmentManager,
        val paddingState: State<PaddingValues>,
        @PublishedApi internal val entryScope: EntryProviderScope<VirtualFragmentRoute>
    ) {
        /**
         * Produces the same content key that the instance cache uses.
         */
        object RouteContentKey : (VirtualFragmentRoute) -> Any? {
            override fun invoke(p1: VirtualFragmentRoute): Any? {
                return p1.clazzContentKey()
            }
        }

        /**
         * Returns the held map no matter which argument it gets.
         */
        class ConstantMap(val map: Map<Any?, Any?>) : (Any?) -> Map<Any?, Any?> {
            override fun invoke(p1: Any?): Map<Any?, Any?> {
                return map
            }
        }

        // Wraps an entry's composable content so it is invoked with the route
        fun routeContent(content: @Composable (VirtualFragmentRoute) -> Unit): @Composable (VirtualFragmentRoute) -> Unit =
            { route -> content(route) }

        /**
         * Shows a cached page and binds it to the composition's scope, activity and manager for as
         * long as the entry stays composed.
         */
        @Composable
        fun fragmentContent(route: VirtualFragmentRoute, create: () -> VirtualFragmentContent<VirtualFragmentRoute>) {
            val coroutineScope = rememberCoroutineScope()
            // remember is keyed on create, so a new factory lambda reruns the lookup. The cache
            // still returns the existing instance for the same content key, and only the bindings
            // are reapplied.
            val entryFragment = remember(create) {
                manager.getOrCreateFragmentInstance(route, create)
                    .withScope(coroutineScope)
                    .withActivity(activity)
                    .withManager(manager)
            }
            // Runs on every composition, so the instance always holds the latest route object.
            entryFragment.withRoute(route)

            // 监听 PAUSED/RESUMED 等所有声明周期变化
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on the instance. On entering composition, this dispatches any pending result,
            // because the instance is now cached and may be ready.
            DisposableEffect(entryFragment) {
                manager.dispatchFragmentResults()
                // Only a LifecycleFragmentHost gets its own observer on the host lifecycle. Other
                // pages see no lifecycle events from here.
                val observer = if (entryFragment is LifecycleFragmentHost) {
                    VirtualFragmentLifecycleObserver(entryFragment)
                } else null

                observer?.also { lifecycleOwner.lifecycle.addObserver(it) }
                // Detaching clears the scope, activity and manager, while the instance stays
                // cached until its entry is popped.
                onDispose {
                    observer?.also { lifecycleOwner.lifecycle.removeObserver(it) }
                    entryFragment.withScope(null)
                    entryFragment.withActivity(null)
                    entryFragment.withManager(null)
                }
            }
            // Reading paddingState.value here makes the page recompose when the padding changes.
            entryFragment.render(paddingState.value, route)
        }

        /**
         * Registers the page [content] builds for routes of type [T], with [metadataProvider] on
         * its entry (e.g. a list or detail pane); the page is shown through [fragmentContent].
         */
        @Suppress("UNCHECKED_CAST")
        inline fun <reified T : VirtualFragmentRoute> fragment(
            metadataProvider: Map<String, Any> = emptyMap(),
            noinline content: () -> VirtualFragmentContent<*>
        ) {
            // The content key comes from clazzContentKey and the metadata is constant. The factory
            // is cast unchecked so that fragmentContent accepts it for any route type.
            entryScope.addEntryProvider(
                T::class,
                { it.clazzContentKey() },
                { metadataProvider }
            ) { route ->
                fragmentContent(route, content as () -> VirtualFragmentContent<VirtualFragmentRoute>)
            }
        }

        /**
         * 将动态片段工厂注册到给定路由类型
         *
         * @param metadata 额外的元数据以附加到 [NavEntry]。默认为空。
         * @param block 用于创建片段实例的代码块。
         */
        inline fun <reified T : VirtualFragmentRoute> addFragment(
            metadata: Map<String, Any> = emptyMap(),
            noinline block: () -> VirtualFragmentContent<T>
        ) {
            // Unlike fragment, this renders straight from the cache. It binds no scope, activity
            // or manager, adds no lifecycle observer, and does not dispatch on entry.
            entryScope.addEntryProvider(
                T::class,
                { it.clazzContentKey() },
                { metadata }
            ) { route ->
                manager.getOrCreateFragmentInstance(route, block).render(paddingState.value, route)
            }
        }


        /**
         * 将自定义布局工厂注册到给定路由类型
         *
         * @param metadata 额外的元数据以附加到 [NavEntry]。默认为空。
         * @param block 为给定路由提供内容的代码块。
         */
        inline fun <reified K : VirtualFragmentRoute> addEntry(
            metadata: Map<String, Any> = emptyMap(), noinline block: @Composable K.() -> Unit
        ) {
            // No instance is cached. The content is a composable extension run on the route
            // itself.
            entryScope.addEntryProvider(
                K::class,
                { it.clazzContentKey() },
                { metadata }
            ) { route -> route.block() }
        }


        /**
         * 将自定义布局工厂连同内容键的生成方式注册到给定路由类型
         *
         * @param keyFactory 根据路由生成内容键。
         * @param metadata 额外的元数据以附加到 [NavEntry]。默认为空。
         * @param block 为给定路由提供内容的代码块。
         */
        inline fun <reified K : VirtualFragmentRoute> addEntryWithKey(
            noinline keyFactory: K.() -> Any,
            metadata: Map<String, Any> = emptyMap(), noinline block: @Composable K.() -> Unit
        ) {
            // The caller's keyFactory decides the content key, which controls which entries
            // Navigation 3 treats as the same content.
            entryScope.addEntryProvider(
                K::class,
                keyFactory,
                { metadata }
            ) { route -> route.block() }
        }
    }


    /**
     * 关闭整个Activity
     */
    fun finishActivity() {
        // With no activity, the call does nothing.
        val activity = activity ?: return
        ActivityCompat.finishAfterTransition(activity)
    }

    @PublishedApi
    internal fun <T : VirtualFragmentRoute> findFragmentInstance(
        route: T
    ): VirtualFragmentContent<T>? {
        // The safe cast only yields null for a missing key. The generic T is unchecked, so no
        // check of the route type happens.
        @Suppress("UNCHECKED_CAST")
        return fragmentInstances[route.clazzContentKey()] as? VirtualFragmentContent<T>
    }

    fun <T : VirtualFragmentRoute> getOrCreateFragmentInstance(
        route: T, factory: () -> VirtualFragmentContent<T>
    ): VirtualFragmentContent<T> {
        // The factory runs only on a cache miss. A hit returns whatever instance holds that key,
        // cast unchecked to T.
        val key = route.clazzContentKey()
        var instance = fragmentInstances[key]
        if (instance == null) {
            instance = factory()
            log {
                Logger.d(
                    TAG,
                    "Created new fragment instance for route: $route, instance: $instance"
                )
            }
            fragmentInstances[key] = instance
        }
        @Suppress("UNCHECKED_CAST")
        return instance as VirtualFragmentContent<T>
    }

    fun containsRoute(route: VirtualFragmentRoute): Boolean {
        // Compares by equality anywhere in the stack, not just at the top.
        return routeStack.any { it == route }
    }

    /**
     * Pops the current fragment from the stack and navigates to the previous fragment.
     * Nothing is popped if the current fragment handles the back press; at the main route the activity is finished.
     */
    fun popBackStack() {
        log { routeStack.toString() }
        val currentRoute = routeStack.lastOrNull() ?: return
        val fragment = fragmentInstances[currentRoute.clazzContentKey()] as? VirtualFragmentContent<*>
        // When the top page's interceptBack returns true, the back press is consumed and the stack
        // is left as is.
        if (fragment != null && fragment.interceptBack()) return
        // At the main route, back finishes the activity with its transition. The stack is
        // unchanged and no listener is called.
        if (currentRoute.isMainRoute()) {
            val activity = activity ?: return
            ActivityCompat.finishAfterTransition(activity)
        } else {
            routeStack.removeLastOrNull()

            if (routeStack.size == 1 && routeStack.first() !== mainRoute) {
                log {
                    Logger.w(
                        TAG,
                        "Main route changed from $mainRoute to ${routeStack.first()}"
                    )
                }
                mainRoute = routeStack.first()
            }

            dispatchFragmentResults()
            changeListeners.forEach { it() }
        }
    }

    fun popToRouteType(routeType: Int, inclusive: Boolean = false) {
        // Uses the last route with the type. Example: with types [1, 2, 3, 2] and routeType 2, the
        // index is 3, so nothing is popped, or one route is popped when inclusive.
        val routeIndex = routeStack.indexOfLast {
            it.routeType == routeType
        }
        // An absent type changes nothing and notifies no listener.
        if (routeIndex == -1) {
            return
        }

        // With inclusive set on a match at index 0, targetSize is 0 and the stack is emptied
        // completely, unlike in popToRoute.
        var targetSize = if (inclusive) routeIndex else routeIndex + 1

        while (targetSize < routeStack.size) {
            routeStack.removeLastOrNull()
        }

        if (routeStack.size == 1 && routeStack.first() !== mainRoute) {
            log {
                Logger.w(
                    TAG,
                    "Main route changed from $mainRoute to ${routeStack.first()}"
                )
            }
            mainRoute = routeStack.first()
        }

        dispatchFragmentResults()
        changeListeners.forEach { it() }
    }

    /**
     *  inclusive 为 false：回退到最后一个符合条件的 route（保留该 route），
     *  inclusive 为 true：同时移除该 route；若因此路由栈为空，则关闭 Activity。
     */
    fun popToRoute(toRoute: VirtualFragmentRoute, inclusive: Boolean = false) {
        // Matches the last route equal to toRoute. An absent route changes nothing and notifies no
        // listener.
        val routeIndex = routeStack.indexOfLast {
            it == toRoute
        }
        if (routeIndex == -1) {
            return
        }

        var targetSize = if (inclusive) routeIndex else routeIndex + 1

        // Reached only when inclusive is set and toRoute is the bottom route. The activity is
        // finished instead of emptying the stack, and the stack itself is left untouched.
        if (targetSize <= 0) {
            val activity = activity ?: return
            ActivityCompat.finishAfterTransition(activity)
            return
        }

        while (targetSize < routeStack.size) {
            routeStack.removeLastOrNull()
        }

        if (routeStack.size == 1 && routeStack.first() !== mainRoute) {
            log {
                Logger.w(
                    TAG,
                    "Main route changed from $mainRoute to ${routeStack.first()}"
                )
            }
            mainRoute = routeStack.first()
        }

        dispatchFragmentResults()
        changeListeners.forEach { it() }
    }

    fun popToMainRoute() {
        // This is non-inclusive, so the stack keeps mainRoute. It does nothing if mainRoute is not
        // on the stack.
        popToRoute(mainRoute)
    }

    /**
     * 从 startRoute 开始，由新到旧遍历路由栈中的片段，查找与 key 匹配的传递数据。
     */
    @MainThread
    inline fun <reified T, R : VirtualFragmentRoute> findTransmitData(
        startRoute: R, key: TypedKey<T>
    ): T? {
        // Starts from the last occurrence of startRoute and walks toward the bottom. The reified T
        // lets the value be checked with as? T.
        val startIndex = routeStack.indexOfLast { it == startRoute }
        if (startIndex == -1) {
            log {
                Logger.w(
                    TAG,
                    "Start route: $startRoute not found in fragment route stack: $routeStack"
                )
            }
            return null
        }

        for (i in startIndex downTo 0) {
            val route = routeStack[i]
            val fragment = fragmentInstances[route.clazzContentKey()]
            // Only cached instances that are TypedEntry with an equal key count. A null value or
            // one of another type lets the search continue to older routes.
            if (fragment is TypedEntry<*, *>) {
                val data = if (fragment.key == key) fragment.value as? T else null
                if (data != null) {
                    log {
                        Logger.d(
                            TAG,
                            "Found transmit data for key: $key in fragment: $fragment ,startRoute: $startRoute"
                        )
                    }
                    return data
                }
            }
        }

        log {
            Logger.w(
                TAG,
                "Transmit data for key: $key not found starting from route: $startRoute in fragment route stack: $routeStack"
            )
        }
        return null
    }

    /**
     *
     * 传递结果，然后回退路由
     */
    fun completeWithResult(
        fromRoute: VirtualFragmentRoute, result: VirtualFragmentResult
    ) {
        // This records the result for the route below and then pops the top. If fromRoute is no
        // longer the top, nothing is popped; otherwise the top is removed even when popWithResult
        // recorded nothing. The dispatch below hands the result to the new top if its instance is
        // attached.
        popWithResult(fromRoute, result)
        if (routeStack.lastOrNull() != fromRoute) return
        routeStack.removeLastOrNull()

        if (routeStack.size == 1 && routeStack.first() !== mainRoute) {
            log {
                Logger.w(
                    TAG, "Main route changed from $mainRoute to ${routeStack.first()}"
                )
            }
            mainRoute = routeStack.first()
        }

        dispatchFragmentResults()
        changeListeners.forEach { it() }
    }

    /**
     * Checks if the current top route in the stack is the main route.
     *
     * @return `true` if the top route is the main route, `false` otherwise.
     */
    fun isTopMainRoute(): Boolean {
        // An empty stack gives false. The comparison uses equality with mainRoute.
        val top = routeStack.lastOrNull() ?: return false
        return top == mainRoute
    }

    fun saveFragmentResults(
        bundle: Bundle, key: String, value: MutableIntObjectMap<FragmentResult>
    ) {
        // An empty map writes nothing, so readFragmentResults later returns an empty map.
        if (value.isEmpty()) return

        val list = arrayListOf<FragmentResult>()
        value.forEachValue {
            list.add(it)
        }

        bundle.putParcelableArrayList(key, list)
    }

    fun addChangeListener(listener: () -> Unit) {
        // The set ignores a lambda instance that is already present.
        changeListeners.add(listener)
    }

    /**
     * 从 Bundle 中恢复片段结果。
     *
     * @param savedInstanceState Bundle 保存状态。
     * @param key 恢复结果的键。
     */
    fun readFragmentResults(
        savedInstanceState: Bundle, key: String
    ): IntObjectMap<FragmentResult> {
        // A missing or empty list gives a shared empty map.
        val list = BundleCompat.getParcelableArrayList(
            savedInstanceState, key, FragmentResult::class.java
        )
        if (list.isNullOrEmpty()) {
            return emptyIntObjectMap()
        }

        val map = mutableIntObjectMapOf<FragmentResult>()
        list.forEach {
            // Reindexes by target routeType. If two saved results share a type, the later one in
            // the list wins.
            map[it.to.routeType] = it
        }
        return map
    }

    companion object {
        const val TAG = "VirtualFragmentManager"


        /**
         * These Bundle keys are shared by saveState and restoreState.
         */
        private const val STACK_KEY = "virtual_fragment_stack"
        private const val RESULTS_KEY = "virtual_fragment_results"
    }
}
