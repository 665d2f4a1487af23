/*
 * A screen that loads one image into a hair-editing generator and shows a Compose UI on top of it.
 * The image comes from the launching intent's extra. If that is missing, it comes from a
 * single-image picker once permission is granted. Either way, loading is shown while `setImageUri`
 * runs in `lifecycleScope`, the page finishes if that call throws, and loading is hidden when the
 * call completes. From the UI, confirm saves the selected image and routes to the Eraser module,
 * cancel exports and routes to the Save module, and back asks for confirmation while the editor
 * has a selection. Generator messages appear in a lazily created dialog or as a toast.
 */
package com.telsatec.aihair

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.activity.addCallback
import androidx.arch.core.util.Function
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.RuntimeConfig
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.telsatec.aihair.databinding.ActivityAiHairComposeBinding
import kotlinx.coroutines.launch
import unnamed.AiCoreComposeTheme
import unnamed.AiHair
import unnamed.AppFeatures
import unnamed.ConfirmFunctionAction
import unnamed.ExitHelper
import unnamed.HairGenerator
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils2
import unnamed.MediaPicker
import unnamed.PermissionRequester2
import unnamed.Router
import unnamed.ToastUtils
import unnamed.VipManager

class AiHairActivity : BaseActivity<ActivityAiHairComposeBinding>() {

    companion object {
        const val KEY_RESULT_SINGLE = "KEY_RESULT_SINGLE"
    }

    /*---------- delegate ----------*/
    private val simpleDialogDelegate = lazy { SimpleDialog(this) }
    /**
     * The delegate is kept separately so `onDestroy` can ask `isInitialized()` and never build a
     * dialog just to dismiss it.
     */
    private val simpleDialog by simpleDialogDelegate
    /**
     * Created on first use, with `showMessage` as its message callback, so messages follow the
     * dialog-or-toast rules below.
     */
    private val editor by lazy {
        HairGenerator(this, ::showMessage)
    }

    override fun createBinding(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): ActivityAiHairComposeBinding {
        // The inflated root becomes the content view before the binding is returned.
        return ActivityAiHairComposeBinding.inflate(inflater).also { setContentView(it.root) }
    }

    override fun releaseBinding(binding: ActivityAiHairComposeBinding) {
        // The compose content goes with the view; disposing it keeps it from outliving the page.
        binding.composeView.disposeComposition()
    }

    override fun onInitUI(bundle: Bundle?) {
        val composeView = getBinding().composeView
        // Retry maps to back handling, confirm maps to `next`, and cancel maps to `save`.
        composeView.setContent {
            AiCoreComposeTheme {
                AiHair(
                    generator = editor,
                    onRetry = ::onBackPressed,
                    onConfirm = ::next,
                    onCancel = ::save,
                    onJobStarted = { job ->
                        if (job != null) {
                            editor.startProgress(
                                job,
                                VipManager.getInstance().isVip(),
                            )
                        } else {
                            showLoading()
                        }
                    },
                    canProceed = { VipManager.getInstance().isVip().not() },
                    onError = {
                        editor.cancelProgress()
                        hideLoading()
                    },
                ) { sourceCode ->
                    InAppPurchaseTracker.setSourceCode(sourceCode)
                    UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()
                }
            }
        }

        // The source is null when the intent, the extra or the wrapped result is null, and a null
        // source or uri sends control to the picker branch.
        val source =
            intent?.let { IntentCompat.getParcelableExtra(it, KEY_RESULT_SINGLE, Parcelable::class.java) }
                ?.let { ImageSource.wrapSafely(it) }
        val uri = source?.uri
        LogUtils2.debug("uri", uri, source)
        if (uri != null) {
            showLoading()
            lifecycleScope.launch {
                try {
                    editor.setImageUri(uri)
                } catch (e: Exception) {
                    LogUtils2.debug("selectImage", e)
                    this@AiHairActivity.finish()
                }
            }.invokeOnCompletion {
                hideLoading()
            }
        } else {
            // 处理权限请求
            PermissionRequester2.request(this) { granted ->
                if (granted) registerUriCallback { uri ->
                    if (uri == null) finish() else {
                        showLoading()
                        lifecycleScope.launch {
                            try {
                                editor.setImageUri(uri)
                            } catch (e: Exception) {
                                LogUtils2.debug("selectImage", e)
                                finish()
                            }
                        }.invokeOnCompletion {
                            hideLoading()
                        }
                    }
                } else finish()
            }
        }
    }

    /**
     * The save-success string always appears as a toast. Any other message uses the dialog while
     * the page is alive, or a toast once it is finishing or destroyed. Calls from other threads
     * are moved to the UI thread first.
     */
    private fun showMessage(resId: Int) {
        if (resId == com.telsatec.aicore.R.string.ai_core_save_success) {
            ToastUtils.show(resId)
            return
        }
        if (RuntimeConfig.isMainThread()) {
            if (!isFinishing && !isDestroyed) {
                simpleDialog.showMessageRes(resId)
            } else {
                ToastUtils.show(resId)
            }
        } else {
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    simpleDialog.showMessageRes(resId)
                } else {
                    ToastUtils.show(resId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this activity's lifecycle, so it stops being active when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this) {
            // With a selection, leaving goes through the abandon dialog, and only a confirmed
            // choice exits through `ExitHelper`. Without a selection, the page just finishes.
            if (editor.hasSelection) {
                AbandonEditingDialog(this@AiHairActivity).setCallback { confirmed ->
                    if (confirmed) ExitHelper.exit(this@AiHairActivity, true)
                }
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        if (simpleDialogDelegate.isInitialized() && simpleDialog.isShowing) {
            simpleDialog.dismiss()
        }
        super.onDestroy()
    }

    override fun registerUriCallback(onSingleImageBack: Function<Uri?, Unit>) {
        // The picker allows a single image. A result passes its uri to the callback, and a cancel
        // passes null.
        MediaPicker.imageOnly(this@AiHairActivity)
            .single()
            .withResultListener {
                onSingleImageBack.apply(it.uri)
            }.withCancelListener {
                onSingleImageBack.apply(null)
            }
            .launch()
    }

    private fun save() {
        // Repeated taps inside the fast-click window are dropped, so two exports cannot start at
        // once.
        if (BaseActivity.isFastClick()) return
        showLoading()
        lifecycleScope.launch {
            ConfirmFunctionAction.confirmAndTrack("Ai换发")
            // A null export result skips navigation, and loading is still hidden by the completion
            // handler.
            val result = editor.exportSelectedImage()
            if (result != null) {
                // The source image's uri is sent along with the exported uri.
                val imageSource = editor.imageSource.uri
                Router.builder()
                    .module("Save")
                    .action("SaveAction")
                    .param(
                        "UriParcelableParameter",
                        result.uri,
                    )
                    .param("FormatParameter", 1)
                    .param("ORIGiN_URI", imageSource)
                    .apply {
                        val taskId = result.taskId
                        // AIGC info is attached only with a non-blank task id and when the feature
                        // is not the Google build.
                        if (!taskId.isNullOrBlank() && !AppFeatures.isGoogleCached()) {
                            this.param(
                                "AIGCParameter",
                                AigcInfo(uniqueIdentifierId = taskId, interfaceName = "/api/sd/imgToImg_01"),
                            )
                        }
                    }
                    .build()
                    .navigate()
            }
        }.invokeOnCompletion {
            hideLoading()
        }
    }

    private fun next() {
        if (BaseActivity.isFastClick()) return

        showLoading()
        lifecycleScope.launch {
            // If `saveSelectedImage` returns null, the user stays on this page. Otherwise the
            // Eraser module is called with the saved image and this page finishes.
            editor.saveSelectedImage()?.let { imageSource ->
                Router.builder()
                    .module("Eraser")
                    .action("DefaultAction")
                    .param("NeedCallback", false)
                    .param("ImageParcelableParameter", imageSource)
                    .build()
                    .call()
                finish()
            }
        }.invokeOnCompletion {
            hideLoading()
        }
    }

    /**
     * This title is also the label passed to `confirmAndTrack` in `save`.
     */
    override fun getPageTitle(): String {
        return "Ai换发"
    }
}
