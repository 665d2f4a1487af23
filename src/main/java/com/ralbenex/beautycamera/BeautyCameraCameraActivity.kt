/*
 * Runs the beauty camera as a Compose screen. createComposeView creates a BeautyCameraXView and a
 * CameraUiState and passes both to BeautyCameraContentEntry. That entry's callbacks either close
 * the activity or open the result screen through resultLauncher, which onCreate registers. The
 * result's shouldFinishCamera flag decides whether the activity finishes or the camera is bound
 * again, and a relaunch that carries EXTRA_FROM_RESULT also rebinds the camera. onDestroy releases
 * the camera and drops both objects.
 */
package com.ralbenex.beautycamera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.base.activity.BaseComposeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import unnamed.BeautyCameraSettings
import unnamed.BeautyParamsController
import unnamed.CameraUiState
import unnamed.FURenderInitHelper
import unnamed.LogUtils2
import unnamed.ProcessCoroutineScope
import unnamed.TimingLogger
import unnamed.reportException

/**
 * 美颜相机主界面 Activity，使用 Jetpack Compose 构建。
 */
class BeautyCameraCameraActivity : BaseComposeActivity() {

    init {
        // 在 IO 线程提前访问参数管理器
        ProcessCoroutineScope.launch(Dispatchers.IO) {
            BeautyParamsController.config
        }
    }


    /**
     * Set in createComposeView and nulled in onDestroy; reopenCamera and onDestroy reach it
     * through safe calls, so they do nothing once it is null.
     */
    private var cameraView: BeautyCameraXView? = null

    /**
     * Has the same lifetime as cameraView.
     */
    private var resultState: CameraUiState? = null

    /**
     * Assigned in onCreate, so launchResult can only be used after onCreate has run.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<BeautyCameraResultRequest?>

    override fun getPageTitle(): String = "\u7f8e\u989c\u76f8\u673a"

    @Composable
    private fun renderContent() {
        // The first lambda is wired to finishActivity and the trailing one to launchResult; both
        // fields must already be set when this composes.
        BeautyCameraContentEntry(cameraView!!, resultState!!, {
            finishActivity()
        }) { launchResult(it) }
    }

    private fun launchResult(requestData: BeautyCameraResultRequest) {
        // This uses the same fade pair as the finish override, so opening the result screen and
        // leaving this one look alike.
        val options = ActivityOptionsCompat.makeCustomAnimation(
            this,
            R.anim.bc_fade_in,
            R.anim.bc_fade_out
        )
        resultLauncher.launch(requestData, options)
    }

    private fun onCameraResult(
        responseData: BeautyCameraResultResponse
    ) {
        // For example, a response with shouldFinishCamera true closes this activity without
        // touching the camera; false leads to reopenCamera.
        if (responseData.shouldFinishCamera) {
            finish()
            return
        }

        // 不需要结束时，重新打开相机。
        reopenCamera()
    }

    private fun finishActivity() = finish()

    fun reopenCamera() {
        // Takes away the frame frozen at capture and binds the camera again after a 300 ms gap. If
        // that throws, one more bind is tried and its failure is ignored. lifecycleScope cancels
        // this on destroy.
        lifecycleScope.launch {
            try {
                cameraView?.clearImage()
                // The delay suspends the coroutine and does not block the thread, so the UI stays
                // responsive during the gap.
                delay(300.milliseconds)
                cameraView?.bindCamera()
            } catch (e: Exception) {
                LogUtils2.e3(
                    "BeautyCameraCameraActivity",
                    "Error reopening camera: ${e.message}"
                )

                // 尝试直接重启
                try {
                    cameraView?.bindCamera()
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * 启动 Compose 界面。
     */
    override fun createComposeView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): ComposeView {
        // Both fields are filled before setContent, so renderContent finds them set on its first
        // composition.
        cameraView = BeautyCameraXView(this)
        resultState = CameraUiState()

        val composeView = ComposeView(this)
        composeView.setContent {
            renderContent()
        }
        // The view is installed here with setContentView and is also returned to the caller.
        setContentView(composeView)
        return composeView
    }

    override fun finish() {
        super.finish()
        // Every finish path goes through this override and gets the fade exit, including back
        // presses and the result callback.
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out)
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        TimingLogger.logStep("BeautyCameraCameraActivity onInitUI")

        // This job is not awaited, so the completion step below is logged while setSource and SDK
        // init may still be running.
        lifecycleScope.launch(Dispatchers.IO) {
            BeautyParamsController.config.setSource("origin")
            // 在IO线程中初始化美颜SDK
            FURenderInitHelper.initLibraryCatching(applicationContext)
        }

        TimingLogger.logStep("BeautyCameraCameraActivity onInitUI completed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView)
                ?: WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.setupSystemBars()
            // This runs after setupSystemBars, so its status bar appearance replaces whatever that
            // call applied.
            windowInsetsController.isAppearanceLightStatusBars = false
        } catch (e: Exception) {
            reportException(e, "${this::class.java.canonicalName}_withWindowInsetsController")
        }

        // Registration has to happen before the activity is started, and onCreate meets that rule.
        resultLauncher = registerForActivityResult(BeautyCameraResultContract()) { result ->
            onCameraResult(result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // A failure during release is ignored, so the fields below are still nulled and the
            // pending path is still cleared.
            cameraView?.releaseCamera()
        } catch (_: Exception) {
        }
        cameraView = null
        resultState = null
        BeautyCameraSettings.INSTANCE.clearPendingPath()
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)

        // 检查是否是从结果页返回的
        val fromResult = intent.getBooleanExtra(EXTRA_FROM_RESULT, false)
        // An intent without the extra defaults to false and leaves the camera as it is.
        if (fromResult) reopenCamera()
    }

    override fun onBackPressedSupport() {
        // Back closes the activity directly, skipping the default back handling, and still gets
        // the fade from the finish override.
        finish()
    }

    companion object {
        const val EXTRA_FROM_RESULT = "from_result"

        fun start(context: Context) {
            context.startActivity(Intent(context, BeautyCameraCameraActivity::class.java))
        }

        fun startFromResult(context: Context) {
            val intent = Intent(context, BeautyCameraCameraActivity::class.java).apply {
                putExtra(EXTRA_FROM_RESULT, true)
                // When an instance is already in the task, these flags clear the activities above
                // it and deliver the intent to onNewIntent instead of creating a new instance.
                // That is where the extra triggers reopenCamera.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            context.startActivity(intent)
        }
    }
}
