/*
 * Shows a Compose screen for editing one picture through AiExtensionViewModel, which is created
 * lazily and shared by the UI, the back handler, onInitUI and the navigation methods. The picture
 * comes from a Parcelable extra when one is present; otherwise it comes from a Uri picked after a
 * permission grant, and a denial or an empty pick finishes the page. onPrevious saves the result
 * to cache and routes to the Save module. next loads the image source, hands it to the Eraser
 * module and finishes. Both ignore fast clicks, and when there is no history they may show a tip
 * instead of going on.
 */
package com.telsatec.aiextension

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.activity.addCallback
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.telsatec.aiextension.ui.AiExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AiExtensionTheme
import unnamed.AppFeatures
import unnamed.ConfirmFunctionAction
import unnamed.ExitHelper
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils2
import unnamed.PermissionRequester2
import unnamed.Router
import unnamed.TipPreferences

class AiExtensionActivity : BaseComposeActivity(), AiExtensionViewModel.AiNavigator {

    companion object {
        /**
         * Key of the Parcelable extra read in onInitUI; when it is present, the permission request
         * and picker are skipped.
         */
        const val RESULT_SINGLE_KEY = "KEY_RESULT_SINGLE"
    }

    // Made on first use: the base page's onCreate already reads it (onInitUI loads the picture) before this
    // page's own onCreate body runs.
    private val aiExtensionViewModel: AiExtensionViewModel by lazy { ViewModelProvider(this)[AiExtensionViewModel::class.java] }

    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView {
        val composeView = ComposeView(this).apply {
            // This lambda only runs when the view is first composed.
            setContent {
                AiExtensionTheme {
                    AiExtension(model = aiExtensionViewModel)
                }
            }
        }
        setContentView(composeView)
        return composeView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this page's lifecycle. With history, the user is asked before leaving; otherwise
        // the page returns RESULT_OK and finishes.
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressed = {
                if (BaseActivity.isFastClick()) return@addCallback

                if (aiExtensionViewModel.hasHistory()) {
                    // The callback gets a Boolean; only true exits, while false leaves the page
                    // open with its edits.
                    AbandonEditingDialog(this@AiExtensionActivity).setCallback {
                        if (it) {
                            ExitHelper.exit(this@AiExtensionActivity, true)
                        }
                    }
                } else {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        )

        // Runs after super.onCreate, so onInitUI may already have started loading through the
        // lazily created view model.
        aiExtensionViewModel.registerListener(this, this)
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        // Returns null when the extra is missing or is not a Parcelable, which leads to the picker
        // path below.
        IntentCompat.getParcelableExtra(
            intent,
            RESULT_SINGLE_KEY,
            Parcelable::class.java
        )?.let {
            loadImage(it)
            return
        }

        // Without an extra, a denied permission finishes the page. A granted one opens the picker,
        // and a null Uri, as when the pick is cancelled, also finishes it.
        PermissionRequester2.request(this) { granted ->
            if (granted) {
                registerUriCallback {
                    if (it != null) {
                        loadImage(it)
                    } else {
                        finish()
                    }
                }
            } else {
                finish()
            }
        }
    }

    override fun getPageTitle(): String {
        return "Ai扩展"
    }

    /**
     * Runs [action] unless a fast click is detected or the next-step tip is shown instead.
     */
    fun checkBeforeNext(action: () -> Unit) {
        if (BaseActivity.isFastClick()) {
            return
        }
        // With history, the action runs at once, with no tip check.
        if (aiExtensionViewModel.hasHistory()) {
            action()
            return
        }
        // Without history, the action is skipped for this tap whenever consumeCount returns true;
        // the tip is shown in its place.
        if (TipPreferences.consumeCount("next", 3)) {
            aiExtensionViewModel.showMessage(
                com.telsatec.aiextension.R.string.ai_extension_next_tip,
                Alignment.Center
            )
            return
        }
        action()
    }

    override fun onPrevious() {
        if (BaseActivity.isFastClick()) {
            return
        }

        // Both branches run the same save-and-route steps; the tip check only applies when there
        // is no history.
        val hasHistory = aiExtensionViewModel.hasHistory()
        if (hasHistory) {
            showLoading()
            // Loading is shown before the launch and hidden in invokeOnCompletion, which runs on
            // success, failure or cancel. A null saveResult just hides loading and shows no
            // message.
            lifecycleScope.launch(context = Dispatchers.Main) {
                ConfirmFunctionAction.confirmAndTrack("Ai扩展")
                val saveResult = aiExtensionViewModel.saveToCache()
                if (saveResult != null) {
                    val originUri = aiExtensionViewModel.imageSource.uri
                    // AigcInfo is built only from a taskId that is non-null and not blank. A
                    // taskId of "" or "  " gives null, so no AIGCParameter is sent.
                    val aigcInfo =
                        saveResult.taskId?.takeIf { it.isNotBlank() }?.let {
                            AigcInfo(
                                uniqueIdentifierId = it,
                                interfaceName = "/api/sd/imgToImg_01"
                            )
                        }

                    val builder =
                        Router.builder().module("Save").action("SaveAction")
                            .param("UriParcelableParameter", saveResult.uri)
                            .param("FormatParameter", 1)
                            .param("ORIGiN_URI", originUri)
                    // Both conditions must hold: an AigcInfo exists and
                    // AppFeatures.isGoogleCached() is false.
                    if (aigcInfo != null && !AppFeatures.isGoogleCached()) {
                        builder.param("AIGCParameter", aigcInfo)
                    }
                    builder.build().navigate()
                }
            }.invokeOnCompletion {
                hideLoading()
            }
        } else {
            // Same tip rule as in checkBeforeNext. When consumeCount returns false, saving goes
            // ahead exactly as in the history branch.
            if (TipPreferences.consumeCount("next", 3)) {
                aiExtensionViewModel.showMessage(
                    com.telsatec.aiextension.R.string.ai_extension_next_tip,
                    Alignment.Center
                )
            } else {
                showLoading()
                lifecycleScope.launch(context = Dispatchers.Main) {
                    ConfirmFunctionAction.confirmAndTrack("Ai扩展")
                    val saveResult = aiExtensionViewModel.saveToCache()
                    if (saveResult != null) {
                        val originUri = aiExtensionViewModel.imageSource.uri
                        val aigcInfo =
                            saveResult.taskId?.takeIf { it.isNotBlank() }?.let {
                                AigcInfo(
                                    uniqueIdentifierId = it,
                                    interfaceName = "/api/sd/imgToImg_01"
                                )
                            }

                        val builder =
                            Router.builder().module("Save").action("SaveAction")
                                .param("UriParcelableParameter", saveResult.uri)
                                .param(
                                    "FormatParameter",
                                    1
                                )
                                .param("ORIGiN_URI", originUri)
                        if (aigcInfo != null && !AppFeatures.isGoogleCached()) {
                            builder.param("AIGCParameter", aigcInfo)
                        }
                        builder.build().navigate()
                    }
                }.invokeOnCompletion {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Unlike onPrevious, this method finishes the page on success. A null image source shows the
     * save_result_fail toast and keeps the page open.
     */
    override fun next() {
        if (BaseActivity.isFastClick()) {
            return
        }
        val hasHistory = aiExtensionViewModel.hasHistory()
        if (hasHistory) {
            showLoading()
            lifecycleScope.launch(context = Dispatchers.Main) {
                val imageParcelable = aiExtensionViewModel.loadImageSource()
                if (imageParcelable != null) {
                    Router.builder()
                        .module("Eraser")
                        .action("DefaultAction")
                        .param("NeedCallback", false)
                        .param("ImageParcelableParameter", imageParcelable)
                        .build()
                        .call()
                    // The Eraser route is called with NeedCallback false, and then this page
                    // closes right away.
                    finish()
                } else {
                    showToast(
                        com.ralbenex.exporter.R.string.save_result_fail
                    )
                }
            }.invokeOnCompletion {
                hideLoading()
            }
        } else {
            // Without history, a tap either shows the tip or runs the same load-and-route steps as
            // the history branch.
            if (TipPreferences.consumeCount("next", 3)) {
                aiExtensionViewModel.showMessage(
                    com.telsatec.aiextension.R.string.ai_extension_next_tip,
                    Alignment.Center
                )
            } else {
                showLoading()
                lifecycleScope.launch(context = Dispatchers.Main) {
                    val imageParcelable = aiExtensionViewModel.loadImageSource()
                    if (imageParcelable != null) {
                        Router.builder()
                            .module("Eraser")
                            .action("DefaultAction")
                            .param("NeedCallback", false)
                            .param("ImageParcelableParameter", imageParcelable)
                            .build()
                            .call()
                        finish()
                    } else {
                        showToast(
                            com.ralbenex.exporter.R.string.save_result_fail
                        )
                    }
                }.invokeOnCompletion {
                    hideLoading()
                }
            }
        }
    }

    override fun onCancel() {
        // Goes through the dispatcher, so cancel follows the same rules as a back press, including
        // the abandon dialog when there is history.
        onBackPressedDispatcher.onBackPressed()
    }

    override fun observeVip(listener: (Boolean) -> Unit) {
        // The source code is set before the unlock dialog is awaited, and the listener then gets
        // the dialog's Boolean result.
        InAppPurchaseTracker.setSourceCode(18)
        // Launched in lifecycleScope, so the listener is not called if the page is destroyed
        // before the dialog answers.
        lifecycleScope.launch {
            listener.invoke(UnlockHelper.getInstance().awaitUnlockDialog(this@AiExtensionActivity))
        }
    }

    /**
     * Called with either the Parcelable extra or a picked Uri. Any Exception from loadAny is
     * logged and finishes the page, so a source that cannot be loaded never leaves an empty
     * editor.
     */
    fun loadImage(source: Any) {
        lifecycleScope.launch {
            try {
                aiExtensionViewModel.loadAny(source)
            } catch (e: Exception) {
                LogUtils2.e("selectImage", e)
                finish()
            }
        }
    }
}
