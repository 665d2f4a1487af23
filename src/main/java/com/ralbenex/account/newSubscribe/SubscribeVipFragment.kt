/*
 * Hosts the VIP subscription screen in Compose: it shows five placeholder items, then loads the
 * commodity list through SubscribeManager, caching every successful fetch and falling back to that
 * cache on failure. A purchase tap goes through purchaseCommodity, which runs permission, login,
 * token and network checks before SubscribeManager.purchase runs under a loading dialog. If the
 * user is not logged in, the tap is parked in pendingLoginAction and replayed from the login
 * result, refetching the list first. The purchasing flag blocks overlapping purchases, and
 * loginStarted makes onDestroy refresh member data in the background.
 */
package com.ralbenex.account.newSubscribe

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.ralbenex.account.activity.LoginActivity
import com.ralbenex.account.newSubscribe.commodity.CommodityBeaList
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.accountaervice.net.exception.ResultException
import com.ralbenex.billingcommon.retain.BackRetainManager
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseComposeFragment
import com.ralbenex.commont.widget.compose.NoIndication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AccountCache
import unnamed.ApiResult
import unnamed.AppFeatures
import unnamed.AppServiceHolder
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils2
import unnamed.NoOpRetainHandler
import unnamed.SubscribeVipScreen
import unnamed.VipManager

/**
 * 新版Vip订阅主页面 Fragment
 */
class SubscribeVipFragment : BaseComposeFragment() {
    companion object {
        /**
         * 创建 SubscribeVipFragment 的新实例。
         *
         * @param fromUnlock 传递给 Fragment arguments 中的 FROM_UNLOCK 键。
         * @return 已配置的 SubscribeVipFragment 实例。
         */
        fun newInstance(fromUnlock: Boolean): SubscribeVipFragment {
            // The Bundle is attached before the flag is written; this still works because
            // arguments holds the same Bundle object.
            val argument = Bundle()
            val fragment = SubscribeVipFragment()
            fragment.arguments = argument
            argument.putBoolean("FROM_UNLOCK", fromUnlock)
            return fragment
        }
    }

    /**
     * Set only when loginAndPurchase passes its token and network checks; onDestroy reads it to
     * decide whether to refresh member data.
     */
    private var loginStarted = false
    /**
     * Set synchronously before the purchase coroutine starts and cleared in its finally block, so
     * a second tap while a purchase or login redirect is in flight returns early.
     */
    private var purchasing = false

    /**
     * Created on first access, which is the registerResultLauncher call in onCreate; released in
     * onDestroy.
     */
    private val viewModel: SubscribeManager by lazy {
        SubscribeManager()
    }

    // 登录成功后待执行的操作
    private var pendingLoginAction: (() -> Unit)? = null

    /**
     * Assigned in onCreate because registerForActivityResult must run before the fragment is
     * started; only requestLogin launches it.
     */
    private lateinit var loginLauncher: ActivityResultLauncher<Intent>

    /**
     * onBackPressedSupport checks isInitialized before use, since this lateinit is set only in
     * onCreate.
     */
    private lateinit var defaultBackRetain: BackRetainManager

    /**
     * 初始化 Fragment 所需的 ViewModel、返回挽留处理器与登录结果处理器。
     *
     * 该方法在 Fragment 创建时调用：向 ViewModel 注册当前 Fragment、构建默认的返回挽留实例并启动其预初始化，
     * 并注册用于从登录页面接收结果的 ActivityResultLauncher。
     *
     * @param savedInstanceState 如果有上次保存的状态则传入；否则为 null。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册支付结果处理
        viewModel.registerResultLauncher(this)

        // 初始化兜底返回拦截器
        defaultBackRetain = NoOpRetainHandler(requireContext())
        // Pre-initialisation is tied to the fragment's lifecycleScope, so it stops when the
        // fragment is destroyed.
        defaultBackRetain.startPreInit(lifecycleScope)

        // 登录结果
        loginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onLoginResult(result)
        }
    }

    /**
     * Composable 入口：加载并展示商品列表。
     *
     * 该 Composable 在首次进入组合时异步请求最新的会员商品列表并记录耗时；若成功则写入状态并由列表展示，
     * 若请求失败则记录异常并从本地缓存读取列表填充。列表在 NoIndication 下渲染。
     *
     * @param defaultBean 数据加载前显示的占位商品数据。
     */
    @Composable
    private fun composeContent(defaultBean: CommodityBean) {
        // Five copies of the placeholder bean fill the list slots until real data arrives.
        val state = remember {
            mutableStateOf(
                listOf(
                    defaultBean, defaultBean, defaultBean, defaultBean, defaultBean
                )
            )
        }

        // Keyed on Unit, so the fetch runs once each time this composable enters the composition,
        // not on recomposition.
        LaunchedEffect(Unit) {
            val startTime = System.currentTimeMillis()
            val result = runCatching {
                fetchCommodities()
            }
            // Logs elapsed milliseconds; a fetch started at 1000 and finished at 1350 logs cost =
            // 350.
            LogUtils2.log("requestCommodityBean cost = ${System.currentTimeMillis() - startTime}")
            result.onSuccess { commodityList ->
                state.value = commodityList
            }
            // Any fetch failure replaces the placeholders with the cached list; if nothing is
            // cached this becomes an empty list.
            result.exceptionOrNull()?.let {
                LogUtils2.log(it)
                // 尝试读缓存
                val cache = withContext(Dispatchers.IO) { loadCachedCommodities() }
                state.value = cache
            }
        }

        // 渲染
        CompositionLocalProvider(
            LocalIndication provides NoIndication.instance
        ) {
            // State is passed as MutableState so purchase flows can write a refreshed list back
            // into it.
            composeCommodityList(state)
        }
    }

    /**
     * 渲染订阅商品列表并绑定交互回调，处理购买、订阅协议与返回事件。
     *
     * @param state 要渲染的商品列表状态。
     */
    @Composable
    private fun composeCommodityList(state: MutableState<List<CommodityBean>>) {
        // This scope is cancelled when the composable leaves the composition, which also cancels
        // any purchase or retain coroutines launched from it.
        val scope = rememberCoroutineScope()
        SubscribeVipScreen(
            state.value,
            { bean, pos ->
                onPurchaseClick(scope, bean, pos, state)
            },
            ::toSubServiceAgreement,
            {
                onBackPressed(scope)
            }
        )
    }

    /**
     * 处理商品购买点击并触发购买流程。
     *
     * 若购买时需要先登录，登录成功后会刷新商品列表并重新发起购买。
     *
     * @param scope 用于启动购买协程的协程作用域。
     * @param positionBean 被点击的商品数据。
     * @param pos 商品在列表中的索引。
     * @param state 商品列表的可变状态，登录后刷新时用于更新商品列表。
     */
    private fun onPurchaseClick(
        scope: CoroutineScope,
        positionBean: CommodityBean,
        pos: Int,
        state: MutableState<List<CommodityBean>>
    ) {
        // The login callback is launchPurchase, so a purchase interrupted by login restarts with a
        // fresh commodity list rather than the tapped bean alone.
        purchaseCommodity(scope, positionBean, pos) {
            launchPurchase(scope, positionBean, pos, state)
        }
    }

    /**
     * 刷新商品列表，并在指定商品仍然存在时发起购买。
     *
     * @param scope 协程作用域，用于发起刷新请求和购买。
     * @param bean 要购买的商品数据。
     * @param pos 商品在列表中的位置索引。
     * @param state 保存商品列表的可变状态，用于在刷新后更新 UI 数据。
     */
    private fun launchPurchase(
        scope: CoroutineScope,
        bean: CommodityBean,
        pos: Int,
        state: MutableState<List<CommodityBean>>
    ) {
        // Launched on the composable's scope; a fetch failure is swallowed by runCatching and no
        // purchase follows.
        scope.launch {
            runCatching {
                fetchCommodities()
            }.onSuccess {
                // 1. 先刷新商品列表
                state.value = it

                // 2. 只有这件商品还在，才发起购买
                if (it.any { item -> item == bean }) {
                    // The check above uses ==, so it depends on CommodityBean's equals. The empty
                    // callback means a second login prompt from this retry does not chain another
                    // retry.
                    purchaseCommodity(scope, bean, pos) {}
                }
            }
        }
    }

    /**
     * 处理登录页面返回的结果。
     *
     * 如果已登录：用户已是 VIP 时直接结束当前 Activity；否则执行待执行的操作（pendingLoginAction）并清除它。
     * 未登录时仅清除待执行的操作。
     *
     * @param result 来自登录页面的 ActivityResult。
     */
    private fun onLoginResult(result: ActivityResult) {
        // 登录页面返回
        if (VipManager.getInstance().isLoggedIn()) {
            // A user who turns out to be VIP after login closes the screen without running the
            // parked purchase.
            if (VipManager.getInstance().isVip()) {
                // 已经是会员，关闭页面
                _mActivity.finish()
                return
            }
            // 登录成功，执行购买操作
            pendingLoginAction?.invoke()
        }
        // Runs for the not-logged-in case, so a cancelled login drops the parked action.
        pendingLoginAction = null
    }

    /**
     * 处理页面返回按钮的逻辑。
     *
     * 如果点击过快则不执行任何操作。
     * 如果应显示返回挽留，则在 scope 中启动挽留流程并在结束后关闭 Activity；
     * 否则直接结束当前 Activity。
     */
    private fun onBackPressed(scope: CoroutineScope) {
        // Shares the fast-click throttle with purchase and agreement taps.
        if (BaseActivity.isFastClick()) return
        if (defaultBackRetain.shouldShowRetain()) {
            // Finishing waits until the retain flow's suspend call returns.
            scope.launch {
                defaultBackRetain.backRetain()
                _mActivity.finish()
            }
        } else {
            // 关闭页面
            _mActivity.finish()
        }
    }

    /**
     * 在点击过快或购买进行中时忽略操作；否则在 [scope] 中异步执行购买流程。
     *
     * 未登录时会打开登录页，登录成功后执行 [onLogin]。
     *
     * @param scope 用于启动异步购买协程的协程作用域。
     * @param bean 要购买的商品信息对象。
     * @param site 商品在列表中的位置，随购买请求一起传递。
     * @param onLogin 登录成功后要执行的操作。
     */
    private fun purchaseCommodity(
        scope: CoroutineScope,
        bean: CommodityBean,
        site: Int,
        onLogin: () -> Unit
    ) {
        // Both guards return before purchasing is set, so ignored taps leave the flag unchanged.
        if (BaseActivity.isFastClick()) return
        if (purchasing) return
        purchasing = true

        // Runs on Main because requestLogin is marked @MainThread and the dialog and activity
        // calls touch UI.
        scope.launch(Dispatchers.Main) {
            try {
                // 0. 检查当前是否允许购买
                if (!AppServiceHolder.INSTANCE.getServices().canPurchase(_mActivity)) {
                    // The finally block still runs on this early return, clearing purchasing.
                    return@launch
                }
                // 1. 查找是否登录了
                if (!VipManager.getInstance().isLoggedIn()) {
                    // 未登录，尝试登录
                    requestLogin(onLogin)
                    // Returning here clears purchasing in finally, so the replayed action can pass
                    // the guard after login.
                    return@launch
                }

                // 2. 已登录，执行购买操作
                val purchase = loginAndPurchase(bean, site)
                // The result of SubscribeManager.purchase decides between the success report plus
                // finish and the failure report.
                if (purchase) {
                    // 3. 关闭页面
                    InAppPurchaseTracker.reportSuccess(bean.id)
                    _mActivity.finish()
                } else {
                    InAppPurchaseTracker.reportFailure(bean.id)
                }
            } catch (ex: Exception) {
                // Every exception is reported before it is classified.
                AppFeatures.reportException(ex)
                if (ex is ResultException) {
                    // 登录失效时重新登录
                    if (ex.errMsg?.contains("登录失效") == true) {
                        requestLogin(onLogin)
                        return@launch
                    }
                }
                // 失败提示
                showToast(com.ralbenex.usercenter.R.string.mine_pay_error, 0)
                InAppPurchaseTracker.reportFailure(bean.id)
            } finally {
                // Cleared on every exit path, including early returns and exceptions.
                purchasing = false
            }
        }
    }

    /**
     * 在已有 token 且网络可用的前提下，使用给定商品和位置发起购买流程，期间显示不可取消的加载弹窗。
     *
     * @param purchaseInfo 要购买的商品描述信息。
     * @param fromPlace 商品在列表中的位置。
     * @return 购买流程的结果；没有 token 或没有网络时返回 `false`。
     */
    private suspend fun loginAndPurchase(purchaseInfo: CommodityBean, fromPlace: Int): Boolean {
        // Blank or null token shows the payment error and skips the purchase without setting
        // loginStarted.
        val token = AccountCache.getToken()
        if (token.isNullOrBlank()) {
            showToast(com.ralbenex.usercenter.R.string.mine_pay_error)
            return false
        }
        // 没有网络
        if (!NetworkUtils.isConnected()) {
            showToast(com.ralbenex.commont.R.string.not_network)
            return false
        }
        // Marked before the purchase call, so even a failed or thrown purchase triggers the
        // refresh in onDestroy.
        loginStarted = true

        // Non-cancelable, so the user cannot dismiss the dialog to abort the purchase coroutine.
        return withLoading(show = true, cancelable = false) {
            viewModel.purchase(_mActivity, purchaseInfo, fromPlace)
        }
    }

    /**
     * 显示 LoadDialog（Loading 弹窗）并执行传入的 [block]，执行结束时自动关闭弹窗。
     * 可取消时，关闭弹窗会取消 [block] 所在的协程作用域。
     *
     * @param show 传给弹窗显示方法的参数
     * @param cancelable 弹窗是否可取消
     * @param block 实际执行的任务
     * @return 任务 [block] 的返回值
     */
    suspend inline fun <T> withLoading(
        show: Boolean = true,
        cancelable: Boolean = false,
        crossinline block: suspend () -> T
    ): T = coroutineScope {
        // Without a dialog the block still runs, just with no loading UI.
        val dialog = getLoadDialog()
        if (dialog == null) {
            return@coroutineScope block()
        }
        dialog.setCancelable(cancelable)
        if (cancelable) {
            // Cancelling the coroutineScope makes block throw CancellationException, which
            // propagates out of withLoading.
            dialog.setOnCancelListener {
                // 关闭弹窗时取消 block 操作
                this@coroutineScope.cancel()
            }
        }
        dialog.showAfter(show)
        try {
            block()
        } finally {
            // Resets cancelability and drops the listener so later reuse of the same dialog does
            // not keep cancelling this finished scope.
            dialog.dismiss()
            dialog.setCancelable(false)
            dialog.setOnCancelListener(null)
        }
    }

    /**
     * 在 IO 调度器上获取商品列表，写入缓存后返回结果。
     *
     * @return 获取到的商品列表。
     */
    private suspend fun fetchCommodities(): List<CommodityBean> = withContext(Dispatchers.IO) {
        // The cache is written only after a successful fetch, on the IO dispatcher.
        viewModel.fetchCommodities().also { cacheCommodities(it) }
    }

    /**
     * 将给定的商品列表写入本地缓存中。
     *
     * @param list 要缓存的商品列表。
     */
    private fun cacheCommodities(list: List<CommodityBean>) {
        // The key must match the one in loadCachedCommodities; both derive it from the
        // CommodityBean class name.
        val cacheKey = "${CommodityBean::class.java.name}_cacheKey"
        AccountCache.store.encode(cacheKey, CommodityBeaList(list))
    }

    /**
     * 从本地缓存中读取商品列表并返回。
     *
     * @return 缓存中保存的商品列表；如果未找到缓存，返回空列表。
     */
    private fun loadCachedCommodities(): List<CommodityBean> {
        val cacheKey = "${CommodityBean::class.java.name}_cacheKey"
        // A missing entry or a null list decodes to an empty list.
        return AccountCache.store.decodeParcelable(cacheKey, CommodityBeaList::class.java)?.list.orEmpty()
    }

    /**
     * 打开订阅服务协议页面；点击过快时直接忽略。
     */
    private fun toSubServiceAgreement() {
        // 避免连续点击导致重复跳转
        if (BaseActivity.isFastClick()) {
            return
        }
        // Opens the agreement screen as a plain activity start with no result expected.
        startActivity(Intent(_mActivity, SubServiceAgreementActivity::class.java))
    }

    /**
     * 保存登录成功后要执行的操作并打开登录页面。
     *
     * @param action 用户成功登录后要执行的操作
     */
    @MainThread
    private fun requestLogin(action: () -> Unit) {
        // 把登录成功后要执行的操作存储到变量中
        pendingLoginAction = action
        // The parked action runs from onLoginResult, which also clears it.
        loginLauncher.launch(Intent(_mActivity, LoginActivity::class.java))
    }

    /**
     * 资源释放
     */
    override fun onDestroy() {
        // The manager is released before super.onDestroy, while the fragment is still attached.
        viewModel.release()
        super.onDestroy()
        // 发起过购买但仍不是会员时，最多重试三次拉取会员信息
        if (loginStarted && !VipManager.getInstance().isVip()) {
            // GlobalScope lets the refresh outlive the destroyed fragment.
            GlobalScope.launch {
                val token = AccountCache.getToken()
                if (token.isNullOrBlank()) {
                    return@launch
                }
                // Up to three attempts, stopping at the first ApiResult.Success; after failures it
                // waits 1 s, then 2 s, then 3 s, up to 6 s in total.
                for (index in 1..3) {
                    if (SubscribeManager.fetchMemberData() is ApiResult.Success) {
                        break
                    }
                    delay(index * 1000L)
                }
            }
        }
    }

    /**
     * 处理返回键事件：需要时展示返回挽留，结束后关闭页面。
     *
     * @return 如果事件被 Fragment 消费返回 `true`，否则返回 `false`。
     */
    override fun onBackPressedSupport(): Boolean {
        // When retain applies, the press is consumed and finishing waits for the retain flow on
        // the view lifecycle scope; otherwise the host handles it.
        if (::defaultBackRetain.isInitialized && defaultBackRetain.shouldShowRetain()) {
            viewLifecycleOwner.lifecycleScope.launch {
                defaultBackRetain.backRetain()
                _mActivity.finish()
            }
            return true
        }
        return false
    }

    /**
     * 初始化界面，使用默认的商品 Bean 构建初始界面状态。
     *
     * @param savedInstanceState 上次保存的状态，可能为 null。
     */
    override fun initData(savedInstanceState: Bundle?) = onInitUI(savedInstanceState)

    /**
     * The placeholder bean has blank strings, zero numbers and a -1 field, and only fills slots
     * until composeContent loads real data.
     */
    fun onInitUI(savedInstanceState: Bundle?) {
        val defaultBean = CommodityBean(
            "", 0, "", "", "", "", "", "", false, null, 0.0, -1, 0
        )
        getComposeView().setContent {
            // 商品列表
            composeContent(defaultBean)
        }
    }
}
