/*
 * Hosts the VIP subscription screen as a Compose view and wires its buttons to a subscription
 * proxy. The proxy is bound to a fragment host in onCreate, initialized in onCreateView behind a
 * loading dialog, and released in onDestroy. A load can succeed, which sets vipActive and closes
 * the dialog. If it fails, or has not succeeded after six seconds, the page shows a timeout toast
 * and leaves. Back events go to the proxy first, and exitRequested keeps pop from leaving twice.
 */
package com.ralbenex.account.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.account.subscribe.ui.UserHomeVIPCompositeScaffold
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.usercenter.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import unnamed.AppFeatures
import unnamed.InAppPurchaseTracker
import unnamed.Logger3
import unnamed.ToastUtils
import unnamed.VipManager
import unnamed.VipSubscribeProxy

/**
 * 整体 VIP 页面的容器 Fragment
 *
 * 负责：
 * 1. 持有 [HomeVipProxy] 作为页面的订阅代理。
 * 2. 将 Compose UI 与订阅逻辑绑定。
 * 3. 处理页面生命周期、返回事件与加载结果回调。
 *
 * 约定：
 * - 初始化时在 [onCreate] 调用 [HomeVipProxy.bindHost]
 * - 在 [onDestroy] 调用 [HomeVipProxy.destroy] 防止资源泄漏。
 */
class UserHomeVipFragment : SupportFragment() {

    companion object {
        fun newInstance(): UserHomeVipFragment {
            return UserHomeVipFragment()
        }
    }

    /** 订阅代理入口。 */
    val proxy: HomeVipProxy by lazy {
        // Declared as HomeVipProxy but built as VipSubscribeProxy, and created on first access.
        VipSubscribeProxy()
    }

    /** 为 Proxy 提供宿主能力的 Fragment 引用。 */
    val host by lazy {
        // Kept in a lazy field so the same host object is passed to bindHost and to destroy.
        HomeVipProxy.Host.FragmentHost(this)
    }

    private var exitRequested: Boolean = false

    override fun pop() {

        // A failed load followed by the six-second timeout can reach pop twice. exitRequested is
        // checked first, so the second call returns here without asking the proxy.
        if (exitRequested || proxy.onBackPressed()) {
            // 已在退出中，或返回事件已被代理消费
            return
        }
        exitRequested = true
        super.pop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HomeVipProxy.setEnabled(true)
        // Sets the purchase tracking source for this page before any payment can start.
        InAppPurchaseTracker.setSourceCode(15)
        // 绑定代理与宿主
        proxy.bindHost(host)
    }

    private var loadDialog: LoadDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {


        // Reset for each new view, because the fragment instance can outlive its view.
        exitRequested = false
        // The proxy calls this to close the page. Exceptions from pop are reported and not
        // rethrown.
        proxy.setPayCallback {
            try {
                pop()
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            }
        }

        val dialog = LoadDialog(_mActivity)
        loadDialog = dialog

        // Cleared before loading, so the timeout check below judges only this view's load.
        vipActive = false
        val composeView = ComposeView(requireContext()).apply {
            // 视图树 Lifecycle 销毁时释放组合
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // 挂载整体 VIP 页面 Compose 内容
            setContent {
                UserHomeVIPCompositeScaffold(
                    inputState = proxy.getInputState(),
                    onBackClick = {
                        pop()
                    },
                    onSubscribeClick = {
                        proxy.startPayment()
                    },
                    onPrivacyClick = {
                        UserAgreeActivity.startPrivacy(_mActivity)
                    },
                    onUserAgreementClick = {
                        UserAgreeActivity.startUserAgreement(_mActivity)
                    },
                    onServiceClick = {
                        proxy.getServiceDescIntent(_mActivity).let {
                            startActivity(it)
                        }
                    },
                    onTermsSubscribeClick = {
                        // 触发交易恢复流程
                        proxy.restore()
                    },
                )
            }
        }

        dialog.show()
        // The callback stops once the fragment is detached. Success sets vipActive, so the timeout
        // job does nothing. Failure shows the timeout toast and leaves at once.
        proxy.initialize(false, _mActivity) { success ->
            if (isDetached) return@initialize
            try {
                if (success) {
                    dialog.dismiss()
                    vipActive = true;
                } else {
                    dialog.dismiss()
                    ToastUtils.show(composeView.context, R.string.time_out, 0)
                    pop()
                }
            } catch (e: Exception) {
                Logger3.logError(e)
            }
        }

        // 6 秒后仍未加载完成则提示超时并退出
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle scope, so destroying the view cancels this job. If no
            // successful load has set vipActive within 6000 ms, it shows the toast, pops and
            // closes the dialog.
            delay(6000);
            if (!vipActive) {
                ToastUtils.show(composeView.context, R.string.time_out, 0)
                pop()
                withContext(Dispatchers.Main) {
                    dialog.dismiss()
                }
            }
        }

        return composeView
    }

    var vipActive = false;

    override fun onDestroy() {
        // 解绑防止资源泄漏
        proxy.destroy(host)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The page closes on every resume while the user is already VIP.
        if (VipManager.getInstance().isVip()) {
            pop()
        }
    }

    override fun onDestroyView() {
        try {
            // Dismiss errors are ignored so that view teardown still reaches super.onDestroyView.
            loadDialog?.dismiss()
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }


    override fun onBackPressedSupport(): Boolean {
        // The proxy gets the first chance to consume back, and only otherwise does default
        // fragment handling apply.
        if (proxy.onBackPressed()) return true
        return super.onBackPressedSupport()
    }
}
