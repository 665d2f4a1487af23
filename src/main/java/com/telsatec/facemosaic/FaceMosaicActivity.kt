/*
 * Hosts the face mosaic screen. It sets a Compose scaffold as its content and passes it callbacks:
 * one gates navigation behind an unlock dialog, one asks for permission before opening a
 * single-image picker, and one exposes a flow of install states for the modules in
 * DYNAMIC_FEATURES. The install flow is created on first request and cached in installFlow as a
 * replaying shared flow. That cache is cleared when the installer's flow ends, so a later request
 * starts a fresh install. activityResultLauncher is registered in onCreate and must exist before
 * any install request runs.
 */
package com.telsatec.facemosaic

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater

import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController

import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.delivery.FeatureModules
import com.ralbenex.album.datasource.bean.MediaFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.InstallStateCodec
import unnamed.Logger3
import unnamed.MediaPicker
import unnamed.ShareManager
import unnamed.PermissionRequester2
import unnamed.InstallResultRoute
import unnamed.InstallState
import unnamed.InstallState.InstallResultState
import unnamed.InstallState.Installed

/**
 * 人脸马赛克功能主Activity
 */
class FaceMosaicActivity : BaseComposeActivity() {

    // 常量定义
    companion object {
        const val EXTRA_FROM_SEARCH = "from_search"
        /**
         * All three module names go to the installer in one request, so one install flow covers
         * them together.
         */
        val DYNAMIC_FEATURES = arrayOf("dynamicfeatureface", "MildBlur", "SevereBlur")
    }

    /**
     * getOrCreateInstallFlow reads this field. Calling that before onCreate has registered it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    /**
     * FaceMosaicScaffold fills this in. collectInstallState skips navigation while its value is
     * null.
     */
    private val navHostRef = Ref<NavHostController>()
    private val snackbarHostState by lazy { SnackbarHostState() }
    /**
     * This is non-null only while an install is running. The launched coroutine resets it once
     * collection of the installer flow ends.
     */
    private var installFlow: SharedFlow<InstallState>? = null

    /**
     * 创建视图
     * 作用：设置Compose UI内容
     */
    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView? {
        // setContent installs the UI on the activity directly, which is why this method returns
        // null instead of a view.
        setContent {
            FaceMosaicScaffold(
                navControllerRef = navHostRef,
                snackbarHostState = snackbarHostState,
                onNavigateIntoHomePage = { result -> checkUnlock { result(it == true) } },
                onOpenFeedBackPage = { result -> requestUnlock { it?.let(result) } },
                onRefreshWebPic = { result -> requestLaunchCallback(result) },
                downloadStateFlow = { getInstallFlow() }
            )
        }
        return null
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
    }

    /**
     * Activity创建
     * 作用：注册Intent结果处理器并初始化基本数据
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 注册Intent结果处理器, 结果不做处理
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { }

        // 获取是否从搜索页面进入
        val fromSearch = intent.getBooleanExtra(EXTRA_FROM_SEARCH, false)
        
        // 设置标记
        ShareManager.setFromSearch(fromSearch)
    }

    /**
     * 安装流程 - 获取安装状态Flow
     * 作用：返回经过转发包装的安装状态Flow
     */
    private fun getInstallFlow(): Flow<InstallState> {
        // Each call wraps the shared flow in its own channel flow, so every collector stops after
        // its own terminal state.
        return getOrCreateInstallFlow().let { flow ->
            flow.toChannelFlow()
        }
    }

    /**
     * 获取或创建安装流
     * 作用：初始化动态功能模块安装流
     */
    private fun getOrCreateInstallFlow(): SharedFlow<InstallState> {
        if (installFlow != null) {
            return installFlow!!
        }

        // A replay of 10 lets a collector that subscribes after emission has begun still receive
        // up to the last ten states.
        val mutableFlow = MutableSharedFlow<InstallState>(replay = 10)
        installFlow = mutableFlow

        // 启动安装流
        lifecycleScope.launch {
            // 请求动态功能模块安装
            InstallStateCodec.installer
                .requestPermissionsFlow(this@FaceMosaicActivity, DYNAMIC_FEATURES, activityResultLauncher)
                .toChannelFlow()
                .collect { state ->
                    mutableFlow.collectInstallState(state)
                }

            // 临时设置日志上下文并输出, 结束后恢复
            val callDepth = Logger3.context().callDepth()
            val callIndex = Logger3.context().callIndex()
            // The depth and index read just above are written back before logging. The saved
            // values are restored afterwards in finally.
            if (Logger3.context().isEnabled()) {
                val savedDepth: Int
                val savedIndex: Int
                synchronized(Logger3.context()) {
                    savedDepth = Logger3.context().callDepth()
                    savedIndex = Logger3.context().callIndex()
                }
                Logger3.context().setCallDepth(callDepth)
                Logger3.context().setCallIndex(callIndex)
                try {
                    Logger3.log("installStateFlow: complete")
                } finally {
                    synchronized(Logger3.context()) {
                        // Restore only if the context still holds the values set above, so a
                        // change made elsewhere during logging is not overwritten.
                        if (Logger3.context().callDepth() == callDepth && Logger3.context().callIndex() == callIndex) {
                            Logger3.context().setCallDepth(savedDepth)
                            Logger3.context().setCallIndex(savedIndex)
                        }
                    }
                }
            }
            
            // 清空缓存的安装流
            installFlow = null
        }

        // This returns before the coroutine has emitted anything. Replay is what delivers the
        // early states to the caller.
        return mutableFlow
    }

    private suspend fun MutableSharedFlow<InstallState>.collectInstallState(state: InstallState) {
        // Subscribers get the state before logging and UI side effects run. Once ten states are
        // buffered, emit can suspend until slow subscribers catch up.
        this.emit(state)

        // 临时设置日志上下文并输出, 结束后恢复
        val callDepth = Logger3.context().callDepth()
        val callIndex = Logger3.context().callIndex()
        if (Logger3.context().isEnabled()) {
            val savedDepth: Int
            val savedIndex: Int
            synchronized(Logger3.context()) {
                savedDepth = Logger3.context().callDepth()
                savedIndex = Logger3.context().callIndex()
            }
            Logger3.context().setCallDepth(callDepth)
            Logger3.context().setCallIndex(callIndex)
            try {
                Logger3.log("installStateFlow: $state")
            } finally {
                synchronized(Logger3.context()) {
                    if (Logger3.context().callDepth() == callDepth && Logger3.context().callIndex() == callIndex) {
                        Logger3.context().setCallDepth(savedDepth)
                        Logger3.context().setCallIndex(savedIndex)
                    }
                }
            }
        }
        Log.e("FaceMosaic", "installStateFlow: $state")

        // Installed only shows a snackbar and never navigates.
        if (state is Installed) {
            snackbarHostState.showSnackbar(getString(R.string.fm_installed_tip))
            return
        }
        if (state !is InstallResultState) {
            return
        }
        // If no NavHostController is attached yet, no navigation happens, although the state was
        // already emitted.
        val navController = navHostRef.value ?: return
        withContext(Dispatchers.Main) {
            val routeId = InstallStateCodec.toResultCode(state)
            // launchSingleTop stops repeated result states from stacking copies of the route.
            navController.navigate(InstallResultRoute(routeId)) {
                launchSingleTop = true
            }
        }
    }

    /**
     * 流转通道
     * 作用：转发安装状态, 直到出现终止状态
     */
    private fun Flow<InstallState>.toChannelFlow(): Flow<InstallState> {
        // onEach sends each state before first checks it, so the terminal state is also forwarded.
        // For example, states A, B, then terminal T are sent as A, B, T, and then collection of
        // the upstream stops.
        return channelFlow {
            this@toChannelFlow
                .onEach { send(it) }
                .first { state -> FeatureModules.isTerminalState(state) }
        }
    }

    /**
     * 检查解锁
     * 作用：检查解锁状态并回调结果
     */
    private fun checkUnlock(callback: (Boolean?) -> Unit) {
        // A fast click returns without calling callback.
        if (BaseActivity.isFastClick()) {
            return
        }

        lifecycleScope.launch {
            val unlockHelper = UnlockHelper.getInstance()
            // This suspends until the dialog resolves. The result may be null.
            val unlocked = unlockHelper.awaitUnlockDialog(this@FaceMosaicActivity)
            callback(unlocked)
        }
    }

    /**
     * 请求解锁
     * 作用：请求权限, 授予后打开媒体选择器
     */
    private fun requestUnlock(callback: (MediaFile?) -> Unit) {
        if (BaseActivity.isFastClick()) {
            return
        }

        // handleUnlockResult calls callback only when permission is granted.
        PermissionRequester2.request(this) { result ->
            handleUnlockResult(callback, result)
        }
    }

    /**
     * 请求启动回调
     * 作用：请求权限
     */
    private fun requestLaunchCallback(callback: (Boolean) -> Unit) {
        // Unlike the other two entry points, this path has no fast-click guard.
        PermissionRequester2.request(this, callback)
    }

    /**
     * 处理解锁结果
     * 作用：权限授予后打开媒体选择器, 取消时回调null
     */
    private fun handleUnlockResult(callback: (MediaFile?) -> Unit, result: Boolean) {
        // When result is false nothing is called, so callback never fires after a denial.
        if (result) {
            MediaPicker.imageOnly(this)
                .single()
                .withResultListener { callback(it) }
                .withCancelListener { callback(null) }
                .launch()
        }
    }

    /**
     * 获取页面名称
     */
    override fun getPageTitle(): String {
        return "人脸马赛克"
    }
}
