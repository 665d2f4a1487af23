/*
 * Hosts the login flow in one activity whose screens are composable virtual fragment entries
 * driven by a VirtualFragmentManager. onCreate reads the no-close flag and pop type from the
 * intent, starts the manager at PopLoginRoute.of(popType), registers an entry provider per login
 * route, hooks the back button, and hands the manager to VirtualFragmentDisplay. Each provider
 * written out here follows one pattern: fetch or create a fragment instance, give it a coroutine
 * scope, the activity and the manager, refresh its route, bind it to the host lifecycle while
 * shown, and drop those references on leaving composition. Back presses pop inner routes and close
 * the activity only from the main route, subject to the no-close rule. setLoginSuccessResult lets
 * screens report an outcome by ResultType code.
 */
package com.ralbenex.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbenex.account.virtualfragment.AgreementRoute
import com.ralbenex.account.virtualfragment.BindPhoneRoute
import com.ralbenex.account.virtualfragment.ForgetPasswordRoute
import com.ralbenex.account.virtualfragment.ForgetPhoneRoute
import com.ralbenex.account.virtualfragment.LoginRegisterRoute
import com.ralbenex.account.virtualfragment.PhoneLoginRoute
import com.ralbenex.account.virtualfragment.PopLoginRoute
import com.ralbenex.account.virtualfragment.VirtualFragmentLifecycleObserver
import com.ralbenex.account.virtualfragment.VirtualFragmentManager
import com.ralbenex.account.virtualfragment.VirtualFragmentRoute
import com.ralbenex.account.virtualfragment.XiaoMiLoginRoute
import com.ralbenex.commont.base.activity.BaseComposeActivity
import unnamed.AgreementFragment
import unnamed.AppFeatures
import unnamed.AppModuleInitializer
import unnamed.DiscountShortcutHelper
import unnamed.ErrorReporter
import unnamed.ForgetPasswordFragment
import unnamed.ForgetPhoneFragment
import unnamed.LifecycleFragmentHost
import unnamed.PhoneLoginFragment
import unnamed.ResetPhoneFragment
import unnamed.VipManager
import unnamed.VirtualFragmentDisplay
import unnamed.XiaoMiLoginFragment

/**
 * 登录 Activity (Compose 方式)
 * 用于托管虚拟 Fragment。
 */
class LoginActivity : BaseComposeActivity() {

    /**
     * The extras below are read in onCreate, so a caller must put them on the Intent before
     * starting this activity; missing extras fall back to false and 0.
     */
    companion object {
        /** 是否不可关闭 */
        const val EXTRA_IS_NO_CLOSE = "isNoClose"

        /** 弹出类型 */
        const val EXTRA_POP_TYPE = "popType"

        /**
         * 处理登录结果
         */
        fun setLoginSuccessResult(activity: Activity?, resultType: Int) {
            // A null activity makes the whole call a no-op, including the VIP shortcut cleanup at
            // the end.
            if (activity == null) {
                return
            }

            // 验证 Activity 类型
            val isLoginActivity = activity is LoginActivity
            // The type check is enforced only once AppFeatures is initialized; before that, a
            // non-LoginActivity still goes through the switch below. When it is enforced, the
            // mismatch is reported and nothing else runs.
            if (AppFeatures.isInitialized() && !isLoginActivity) {
                ErrorReporter.report("LoginActivity setLoginSuccessResult activity is not LoginActivity")
                return
            }

            // 根据结果类型处理
            when (resultType) {
                // Starting the VIP page does not set a result code or finish this activity; the
                // caller keeps control of both.
                ResultType.TYPE_OPEN_VIP -> {
                    // 跳转到开通VIP页面
                    // Named by string until OpenVipActivity is in the build; then Intent(activity, OpenVipActivity::class.java).
                    activity.startActivity(Intent().setClassName(activity, "com.ralbenex.account.activity.OpenVipActivity"))
                }
                // With AppFeatures initialized, code 2 reports and returns early, so the VIP
                // shortcut check below is skipped. Without it, the branch does nothing and
                // execution falls through to that check.
                ResultType.TYPE_CLOUD -> {
                    // 不支持跳转到云端
                    if (AppFeatures.isInitialized()) {
                        ErrorReporter.report("LoginActivity setLoginSuccessResult to cloud not supported")
                        return
                    }
                }
                // For example, code 0 sets RESULT_OK and then, if the user is VIP, removes the
                // discount shortcut. The activity is not finished here.
                ResultType.TYPE_SUCCESS -> {
                    // 登录成功，设置结果码
                    activity.setResult(Activity.RESULT_OK)
                }
                else -> {
                }
            }

            // Reached for codes 0 and 1, for any unknown code such as 5, and for code 2 only when
            // AppFeatures is not initialized.
            if (VipManager.getInstance().isVip()) {
                DiscountShortcutHelper.removeDiscountShortcut(activity)
            }
        }
    }

    /**
     * Left empty; the UI is built in onCreate rather than through this hook.
     */
    override fun onInitUI(savedInstanceState: Bundle?) {

    }

    override fun getPageTitle(): String {
        return "登录页面"
    }

    /**
     * Returns null; the screen's content comes from setContent in onCreate instead of a
     * ComposeView.
     */
    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView? {
        return null
    }

    /**
     * True when the login page must stay open until VipManager reports isAvailable(); see
     * finishIfAllowed.
     */
    private var isNoClose: Boolean = false

    /**
     * Selects the first route through PopLoginRoute.of; defaults to 0 when the extra is absent.
     */
    private var popType: Int = 0

    /**
     * Assigned in onCreate before the back callback or the composition can touch it; any use
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var virtualFragmentManager: VirtualFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields keep their defaults when no intent is present, so the flow still starts, at
        // PopLoginRoute.of(0).
        if (intent != null) {
            isNoClose = intent.getBooleanExtra(EXTRA_IS_NO_CLOSE, false)
            popType = intent.getIntExtra(EXTRA_POP_TYPE, 0)
        }

        val initialRoute = PopLoginRoute.of(popType)
        // Registration runs through the manager's register block, which passes a RegisterScope to
        // registerVirtualFragments; the routes it can show are the ones added there.
        virtualFragmentManager = VirtualFragmentManager(this, initialRoute).apply {
            register { registerVirtualFragments(this) }
        }

        // The callback is tied to this activity as its lifecycle owner, so it is removed when the
        // activity is destroyed. Being enabled, it consumes every back press, including one that
        // finishIfAllowed then ignores.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // From the main route a back press tries to close the activity; from any deeper
                // route it pops one entry off the manager's stack instead.
                if (virtualFragmentManager.isTopMainRoute()) {
                    finishIfAllowed()
                } else {
                    virtualFragmentManager.popBackStack()
                }
            }
        })

        // The whole screen is the manager's current entry, drawn full size on a white background.
        setContent {
            VirtualFragmentDisplay(
                Modifier
                    .fillMaxSize()
                    .background(Color.White),
                virtualFragmentManager
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun noOp() {
    }

    /**
     * 不可关闭模式下，仅在 isAvailable() 为真时才关闭登录页
     */
    private fun finishIfAllowed() {
        // For example, with isNoClose true and isAvailable() false, the back press is swallowed
        // and the page stays; with isNoClose false the page always closes.
        if (isNoClose && !VipManager.getInstance().isAvailable()) {
            return
        }
        // The result is set before finishing so the caller sees a cancel, not a stale or missing
        // code.
        setResult(RESULT_CANCELED)
        ActivityCompat.finishAfterTransition(this)
    }

    /**
     * 注册所有虚拟 Fragment 页面
     */
    private fun registerVirtualFragments(scope: VirtualFragmentManager.RegisterScope) {
        // Every entry below reports the same detail-pane metadata, so all login screens share the
        // "main" pane of the list-detail strategy.
        val detailMetadata = ListDetailSceneStrategy.detailPane("main")

        // Each addEntryProvider call takes the route class, a key function, a metadata supplier
        // and the composable content for that route.
        val entryScope = scope.entryScope
        entryScope.addEntryProvider(
            LoginRegisterRoute::class,
            LoginRegisterRouteKey,
            { detailMetadata },
            { data ->
                val coroutineScope = rememberCoroutineScope()
                // The key is a singleton factory object, so the instance is created once while the
                // entry stays in composition and survives recompositions. The scope, activity and
                // manager are attached only at creation.
                val fragmentInstance = remember(LoginRegisterFragmentFactory) {
                    scope.manager
                        .getOrCreateFragmentInstance(data, LoginRegisterFragmentFactory)
                        .withScope(coroutineScope)
                        .withActivity(scope.activity)
                        .withManager(scope.manager)
                }
                // Runs on every recomposition so the instance always holds the latest route data,
                // even though the instance itself is remembered.
                fragmentInstance.withRoute(data)

                val lifecycleOwner = LocalLifecycleOwner.current
                // Keyed on the instance, so setup runs when the entry enters composition and
                // teardown when it leaves or the instance changes.
                DisposableEffect(fragmentInstance) {
                    // Pending fragment results are delivered as soon as this entry appears, so a
                    // screen returning from a child route receives them.
                    scope.manager.dispatchFragmentResults()
                    // Only instances that are a LifecycleFragmentHost get a lifecycle observer;
                    // others are rendered without lifecycle callbacks.
                    val lifecycleObserver =
                        (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                    if (lifecycleObserver != null) {
                        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                    }
                    // Removes the observer and clears the scope, activity and manager references,
                    // so a remembered instance does not hold the activity after the entry is gone.
                    onDispose {
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        }
                        fragmentInstance.withScope(null)
                        fragmentInstance.withActivity(null)
                        fragmentInstance.withManager(null)
                    }
                }

                // The current padding value is read at render time, so each recomposition draws
                // with the latest padding.
                fragmentInstance.render(scope.paddingState.value, data)
            }
        )

        // Same provider pattern as above, for the agreement screen.
        scope.entryScope.addEntryProvider(
            AgreementRoute::class,
            AgreementRouteKey,
            { detailMetadata },
            { data ->
                val coroutineScope = rememberCoroutineScope()
                val fragmentInstance = remember(AgreementFragmentFactory) {
                    scope.manager
                        .getOrCreateFragmentInstance(data, AgreementFragmentFactory)
                        .withScope(coroutineScope)
                        .withActivity(scope.activity)
                        .withManager(scope.manager)
                }
                fragmentInstance.withRoute(data)

                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(fragmentInstance) {
                    scope.manager.dispatchFragmentResults()
                    val lifecycleObserver =
                        (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                    if (lifecycleObserver != null) {
                        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                    }
                    onDispose {
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        }
                        fragmentInstance.withScope(null)
                        fragmentInstance.withActivity(null)
                        fragmentInstance.withManager(null)
                    }
                }

                fragmentInstance.render(scope.paddingState.value, data)
            }
        )

        // BindPhoneRoute is served by ResetPhoneFragment through BindPhoneFragmentFactory.
        scope.entryScope.addEntryProvider(
            BindPhoneRoute::class,
            BindPhoneRouteKey,
            { detailMetadata },
            { data ->
                val coroutineScope = rememberCoroutineScope()
                val fragmentInstance = remember(BindPhoneFragmentFactory) {
                    scope.manager
                        .getOrCreateFragmentInstance(data, BindPhoneFragmentFactory)
                        .withScope(coroutineScope)
                        .withActivity(scope.activity)
                        .withManager(scope.manager)
                }
                fragmentInstance.withRoute(data)

                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(fragmentInstance) {
                    scope.manager.dispatchFragmentResults()
                    val lifecycleObserver =
                        (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                    if (lifecycleObserver != null) {
                        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                    }
                    onDispose {
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        }
                        fragmentInstance.withScope(null)
                        fragmentInstance.withActivity(null)
                        fragmentInstance.withManager(null)
                    }
                }

                fragmentInstance.render(scope.paddingState.value, data)
            }
        )

        // Same provider pattern, for the forget-password screen.
        scope.entryScope.addEntryProvider(
            ForgetPasswordRoute::class,
            ForgetPasswordRouteKey,
            { detailMetadata },
            { data ->
                val coroutineScope = rememberCoroutineScope()
                val fragmentInstance = remember(ForgetPasswordFragmentFactory) {
                    scope.manager
                        .getOrCreateFragmentInstance(data, ForgetPasswordFragmentFactory)
                        .withScope(coroutineScope)
                        .withActivity(scope.activity)
                        .withManager(scope.manager)
                }
                fragmentInstance.withRoute(data)

                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(fragmentInstance) {
                    scope.manager.dispatchFragmentResults()
                    val lifecycleObserver =
                        (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                    if (lifecycleObserver != null) {
                        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                    }
                    onDispose {
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        }
                        fragmentInstance.withScope(null)
                        fragmentInstance.withActivity(null)
                        fragmentInstance.withManager(null)
                    }
                }

                fragmentInstance.render(scope.paddingState.value, data)
            }
        )

        // Same provider pattern, for phone login.
        scope.entryScope.addEntryProvider(
            PhoneLoginRoute::class,
            PhoneLoginRouteKey,
            { detailMetadata },
            { data ->
                val coroutineScope = rememberCoroutineScope()
                val fragmentInstance = remember(PhoneLoginFragmentFactory) {
                    scope.manager
                        .getOrCreateFragmentInstance(data, PhoneLoginFragmentFactory)
                        .withScope(coroutineScope)
                        .withActivity(scope.activity)
                        .withManager(scope.manager)
                }
                fragmentInstance.withRoute(data)

                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(fragmentInstance) {
                    scope.manager.dispatchFragmentResults()
                    val lifecycleObserver =
                        (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                    if (lifecycleObserver != null) {
                        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                    }
                    onDispose {
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        }
                        fragmentInstance.withScope(null)
                        fragmentInstance.withActivity(null)
                        fragmentInstance.withManager(null)
                    }
                }

                fragmentInstance.render(scope.paddingState.value, data)
            }
        )

        // Same provider pattern, for the forget-phone screen.
        scope.entryScope.addEntryProvider(
            ForgetPhoneRoute::class,
            ForgetPhoneRouteKey,
            { detailMetadata },
            { data ->
                val coroutineScope = rememberCoroutineScope()
                val fragmentInstance = remember(ForgetPhoneFragmentFactory) {
                    scope.manager
                        .getOrCreateFragmentInstance(data, ForgetPhoneFragmentFactory)
                        .withScope(coroutineScope)
                        .withActivity(scope.activity)
                        .withManager(scope.manager)
                }
                fragmentInstance.withRoute(data)

                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(fragmentInstance) {
                    scope.manager.dispatchFragmentResults()
                    val lifecycleObserver =
                        (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                    if (lifecycleObserver != null) {
                        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                    }
                    onDispose {
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                        }
                        fragmentInstance.withScope(null)
                        fragmentInstance.withActivity(null)
                        fragmentInstance.withManager(null)
                    }
                }

                fragmentInstance.render(scope.paddingState.value, data)
            }
        )

        // The Xiaomi route is registered only when the cached Xiaomi flag is set.
        if (AppFeatures.isXiaomiCached()) {
            scope.entryScope.addEntryProvider(
                XiaoMiLoginRoute::class,
                XiaoMiLoginRouteKey,
                { detailMetadata },
                { data ->
                    val coroutineScope = rememberCoroutineScope()
                    val fragmentInstance = remember(XiaoMiLoginFragmentFactory) {
                        scope.manager
                            .getOrCreateFragmentInstance(data, XiaoMiLoginFragmentFactory)
                            .withScope(coroutineScope)
                            .withActivity(scope.activity)
                            .withManager(scope.manager)
                    }
                    fragmentInstance.withRoute(data)

                    val lifecycleOwner = LocalLifecycleOwner.current
                    DisposableEffect(fragmentInstance) {
                        scope.manager.dispatchFragmentResults()
                        val lifecycleObserver =
                            (fragmentInstance as? LifecycleFragmentHost)?.let { VirtualFragmentLifecycleObserver(it) }
                        if (lifecycleObserver != null) {
                            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
                        }
                        onDispose {
                            if (lifecycleObserver != null) {
                                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                            }
                            fragmentInstance.withScope(null)
                            fragmentInstance.withActivity(null)
                            fragmentInstance.withManager(null)
                        }
                    }

                    fragmentInstance.render(scope.paddingState.value, data)
                }
            )
            // Returning here means the Huawei registration below is skipped whenever the Xiaomi
            // flag is set, even if the Huawei flag is also set.
            return
        }

        if (AppFeatures.isHuaweiCached()) {
            // The Huawei routes come from accountHelper with the same detail metadata; when
            // accountHelper is null, no extra routes are added.
            AppModuleInitializer.accountHelper?.registerRoutes(scope, detailMetadata)
        }
    }

    /**
     * 登录结果类型常量
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResultType {
        /**
         * Codes accepted by setLoginSuccessResult: 0 success, 1 open VIP, 2 cloud. The annotation
         * has source retention, so it does not exist at runtime.
         */
        companion object {
            /** 登录成功 */
            const val TYPE_SUCCESS = 0

            /** 跳转到开通VIP页面 */
            const val TYPE_OPEN_VIP = 1

            /** 跳转到云端 */
            const val TYPE_CLOUD = 2
        }
    }

    /**
     * Each route has its own singleton key function. All of them delegate to clazzContentKey(), so
     * the key is derived from the route itself.
     */
    private object ForgetPasswordRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    private object PhoneLoginRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    private object ForgetPhoneRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    private object XiaoMiLoginRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    private object LoginRegisterRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    private object AgreementRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    private object BindPhoneRouteKey : (VirtualFragmentRoute) -> Any {
        override fun invoke(p1: VirtualFragmentRoute) = p1.clazzContentKey()
    }

    /**
     * Factories are singleton objects, so they have stable identities that serve as remember keys
     * and can be handed to getOrCreateFragmentInstance.
     */
    private object LoginRegisterFragmentFactory : () -> LoginRegisterFragment {
        override fun invoke() = LoginRegisterFragment()
    }

    private object AgreementFragmentFactory : () -> AgreementFragment {
        override fun invoke() = AgreementFragment()
    }

    /**
     * Named for the bind-phone route but builds a ResetPhoneFragment.
     */
    private object BindPhoneFragmentFactory : () -> ResetPhoneFragment {
        override fun invoke() = ResetPhoneFragment()
    }

    private object ForgetPasswordFragmentFactory : () -> ForgetPasswordFragment {
        override fun invoke() = ForgetPasswordFragment()
    }

    private object PhoneLoginFragmentFactory : () -> PhoneLoginFragment {
        override fun invoke() = PhoneLoginFragment()
    }

    private object ForgetPhoneFragmentFactory : () -> ForgetPhoneFragment {
        override fun invoke() = ForgetPhoneFragment()
    }

    private object XiaoMiLoginFragmentFactory : () -> XiaoMiLoginFragment {
        override fun invoke() = XiaoMiLoginFragment()
    }
}
