/*
 * Hosts a Compose screen for one of two image modes, chosen by an intent extra: 0 means lossless
 * upscale and any other value means definition repair. The activity passes itself to
 * DefinitionViewModel, which does the image work. A loading flag from the ViewModel drives the
 * progress indicator while the activity is started. Saving sends the ViewModel's result Uri
 * through Router to the "Save" module. Back navigation is blocked while the ViewModel reports it
 * is still downloading, and asks for confirmation before leaving if any result exists.
 */
package com.ralbenex.photorecover

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.photorecover.definition.DefinitionViewModel
import kotlinx.coroutines.launch
import unnamed.ConfirmFunctionAction
import unnamed.DefinitionScreen
import unnamed.LogUtils
import unnamed.Router
import unnamed.ToastUtils
import unnamed.WithNoRippleIndication

/**
 * 清晰度修复 / 无损放大页面
 */
class DefinitionActivity : BaseComposeActivity() {

    /**
     * This is scoped to the activity by viewModels(), so state survives configuration changes.
     */
    private val viewModel: DefinitionViewModel by viewModels()

    /** 当前模式，由 [EXTRA_DEFINITION_MODE] 传入 */
    private var mode: Int = 0

    /**
     * This reads the mode field, which stays 0 until onCreate reads the extra.
     */
    override fun getPageTitle(): String = getModeTitle(mode)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 处理物理返回键/返回导航
        onBackPressedDispatcher.addCallback(this) {
            // The callback is tied to this activity's lifecycle, so every back press goes through
            // handleBack while the page is started.
            handleBack()
        }

        // 获取模式
        mode = intent.getIntExtra(EXTRA_DEFINITION_MODE, 0)

        lifecycleScope.launch {
            // Collection restarts each time the activity reaches STARTED and is cancelled on stop,
            // so no loading changes are applied while the page is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadingFlow.collect {
                    if (it) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }
            }
            hideLoading()
        }
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        viewModel.onActivityCreated(this)
    }

    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView? {
        // Content is set directly on the activity, so null is returned and the base class gets no
        // separate view.
        setContent {
            WithNoRippleIndication {
                screenContent()
            }
        }
        return null
    }

    /** 点击 Save 按钮时保存图片 */
    fun saveImage() {
        // Rapid repeat taps are dropped before the loading indicator is shown.
        if (BaseActivity.isFastClick()) return
        showLoading()

        lifecycleScope.launch {
            // The tracked title comes from the ViewModel's current mode, not from the mode field.
            ConfirmFunctionAction.confirmAndTrack(getModeTitle(viewModel.getCurrentMode()))
            // If the result is null, nothing is routed, but the loading indicator is still hidden
            // by the completion handler.
            viewModel.getResult()?.let { uri ->
                Router.builder()
                    .module("Save")
                    .action("SaveAction")
                    .param("UriParcelableParameter", uri)
                    .param("FormatParameter", 1)
                    .param("FromComponentParameter", "Definition")
                    .build()
                    .call()
            }
        }.invokeOnCompletion {
            // This runs on success, failure or cancellation, so the indicator shown at the start
            // of the save is hidden in every case.
            hideProgressOnComplete(it)
        }
    }

    /** 获取模式标题 */
    private fun getModeTitle(mode: Int): String {
        // For example, a mode of 1 or 5 both give the definition repair title.
        return if (mode == 0) {
            "无损放大"
        } else {
            "清晰度修复"
        }
    }

    fun handleBack() {
        // 正在处理时，处理过程中禁止返回
        if (viewModel.isDownloading()) return

        // 有结果时提示放弃编辑；否则直接退出
        if (viewModel.hasAnyResult()) {
            // The page finishes only if the user confirms; declining keeps the edits.
            AbandonEditingDialog(this).setCallback { confirmed ->
                finishIfConfirmed(confirmed)
            }
        } else {
            finish()
        }
    }

    fun launchImagePicker() {
        // A null Uri, such as when nothing is chosen, closes the page through onImagePicked.
        registerUriCallback { uri -> onImagePicked(uri) }
    }

    /** Save 按钮点击 */
    private fun onSaveRequest() = saveImage()

    private fun onPickerRequest() = launchImagePicker()

    /** 选图返回 Uri，空值时关闭页面，非空加载到 ViewModel */
    private fun onImagePicked(uri: Uri?) {
        if (uri == null) {
            finish()
        } else {
            viewModel.loadImage(
                activity = this,
                uri = uri,
                onError = { onLoadImageError(it) },
                onImageMissing = { onPickerRequest() },
            )
        }
    }

    /** 放弃编辑确认 */
    private fun finishIfConfirmed(confirmed: Boolean) {
        if (confirmed) finish()
    }

    /** 隐藏进度条 */
    private fun hideProgressOnComplete(throwable: Throwable?) = hideLoading()

    /** 加载错误处理 */
    private fun onLoadImageError(exception: Throwable) {
        LogUtils.e("load image error", exception)
        ToastUtils.showError(exception)
        // A load failure is logged and shown, then the page closes, because there is no image to
        // work on.
        finish()
    }

    @Composable
    private fun screenContent() {
        DefinitionScreen(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .systemBarsPadding(),
            onBackClick = ::handleBack,
            onSaveClick = ::onSaveRequest,
        )
    }

    companion object {
        const val EXTRA_DEFINITION_MODE = "extra_definition_mode"
        const val EXTRA_IMAGE_URI = "extra_image_uri"

        fun createIntent(
            context: Context,
            mode: Int = 0,
            imageUri: Uri? = null,
        ): Intent {
            val intent = Intent(context, DefinitionActivity::class.java)
            putExtras(intent, mode, imageUri)
            return intent
        }

        /**
         * Callers can fill an existing Intent with this; a null imageUri is still stored under its
         * key.
         */
        fun putExtras(
            intent: Intent,
            mode: Int = 0,
            imageUri: Uri? = null,
        ) {
            intent.putExtra(EXTRA_DEFINITION_MODE, mode)
            intent.putExtra(EXTRA_IMAGE_URI, imageUri)
        }
    }
}
