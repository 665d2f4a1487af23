/*
 * Runs an image export screen. onCreate reads an ImageExportRequest from the arguments and
 * registers the share launcher. onContentCreated builds the fragment-scoped ExportImageViewModel
 * and the Compose pager, whose callbacks lead to the unlock check, back navigation and
 * startExport. startExport records the share action, then exportImage runs the view model's export
 * handle and, for a SaveOutcome, shows a chain of success, questionnaire or review dialogs and an
 * interstitial. getFetchResult supplies the source image by forwarding to the first
 * ImageExportOwner found among the previous fragment, the parent fragment and the activity.
 */
package com.ralbenex.exporter.fragment.export

import coil3.fetch.FetchResult
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.compose.ui.unit.IntSize
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.core.os.BundleCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.ad.AdDisplayPosition
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseComposeFragment
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.SaveActivity
import com.ralbenex.exporter.dialog.questionnaire.QuestionnaireDialog
import com.ralbenex.exporter.dialog.questionnaire.VipQuestionnaireDialog
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import com.gyf.immersionbar.ImmersionBar
import java.io.FileNotFoundException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdStateManager
import unnamed.AppConfig
import unnamed.AppLogger
import unnamed.CommonDialog
import unnamed.ExportPager
import unnamed.FileSizeState
import unnamed.ImageExportOwner
import unnamed.PraiseDialog
import unnamed.Router
import unnamed.ShareActionHandler
import unnamed.RecentContentManager
import unnamed.SaveOutcome
import unnamed.ShareHelper
import unnamed.VipManager
import unnamed.isInAppReviewSupported
import unnamed.getShareName

/**
 * The fragment is both an ImageExportOwner and a launcher provider, and exportImage passes itself
 * to exportOnIo in two argument positions.
 */
class ExportImageFragment :
    BaseComposeFragment(),
    ImageExportOwner, ShareHelper.LauncherProvider {
    /**
     * Assigned only in onContentCreated, so onResume checks isInitialized first and onDestroy
     * reads it inside runCatching.
     */
    internal lateinit var exportImageViewModel: ExportImageViewModel
    /**
     * Stays null when there are no arguments or no parcelable under ARG_REQUEST; the share action
     * then gets a null source, the logged info is null and onDestroy records nothing.
     */
    private var request: ImageExportRequest? = null

    companion object {
        const val ARG_REQUEST = "request"
        /**
         * Lives in the companion object, so one flag is shared by every instance for the life of
         * the process; once set, later entries skip the unlock-on-enter prompt.
         */
        var vipPromptShown = false
        const val DEFAULT_LIMIT = 100

        /**
         * The request is stored under ARG_REQUEST so that onCreate can read it back from the
         * arguments.
         */
        fun newInstance(request: ImageExportRequest): ExportImageFragment {
            return ExportImageFragment().also { fragment ->
                fragment.arguments = Bundle().apply {
                    putParcelable(ARG_REQUEST, request)
                }
            }
        }
    }

    override lateinit var shareLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request = arguments?.let {
            // BundleCompat reads the parcelable with an explicit class, giving the same call
            // across API levels.
            BundleCompat.getParcelable(it, ARG_REQUEST, ImageExportRequest::class.java)
        }
        // Registered in onCreate because the Activity Result API needs registration before the
        // fragment is started; any result, whatever its code, goes to onShareResult.
        shareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onShareResult(it)
        }
    }

    /**
     * Non-VIP users on their first entry in this process with unlock-on-enter enabled get the
     * unlock dialog and return before the review request; every other case falls through to the
     * review check.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (!VipManager.getInstance().isVip()) {
            if (!vipPromptShown) {
                vipPromptShown = true
                if (AppConfig.isUnlockOnEnterEnabled()) {
                    // Uses the fragment's lifecycleScope, not the view's, so the wait lasts as
                    // long as the fragment does.
                    lifecycleScope.launch {
                        UnlockHelper.getInstance().awaitUnlockDialog(this@ExportImageFragment.requireActivity())
                    }
                    return
                }
            }
        }

        if (AppConfig.isReviewEnabled()) {
            UnlockHelper.requestReview(supportActivity) {
                AppLogger.log("test_", "reviewApp", it)
            }
        }
    }

    /**
     * The result content is ignored; after returning from a share, and while the activity is
     * alive, the questionnaire is tried first and a review is requested only when it was not shown
     * and reviews are enabled.
     */
    private fun onShareResult(r: ActivityResult) {
        if (activity != null && activity?.isDestroyed != true) {
            if (!QuestionnaireDialog.showIfNeeded(supportActivity)) {
                if (AppConfig.isReviewEnabled()) {
                    UnlockHelper.requestReview(supportActivity) {}
                }
            }
        }
    }

    /**
     * If the export handle never reached exported, the source uri is still added to recent
     * content; any failure, including an uninitialized view model, is logged and not rethrown.
     */
    override fun onDestroy() {
        super.onDestroy()

        runCatching {
            request?.let {
                if (exportImageViewModel.getExportHandle().exported.not()) {
                    it.orgSource?.uri?.let { uri ->
                        RecentContentManager.importRecentUri(uri, false)
                    }
                }
            }
        }.exceptionOrNull()?.let { e ->
            AppLogger.log("test_", "add recent content failed", e)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // onResume can run when onContentCreated has not assigned the view model, so the VIP
        // refresh is skipped then.
        if (::exportImageViewModel.isInitialized) {
            exportImageViewModel.updateVipState()
        }
    }

    /**
     * When hosted by SaveActivity the whole activity is finished; otherwise the base class decides
     * how to close.
     */
    override fun closePage() {
        if (supportActivity is SaveActivity) {
            supportActivity?.finish()
            return
        }
        super.closePage()
    }

    override fun onContentCreated(exportImageContentView: ComposeView) {
        // ViewModelProvider(this) scopes the view model to this fragment, and applyRequest is
        // called each time the content is created.
        exportImageViewModel = ViewModelProvider(this).get(ExportImageViewModel::class.java)

        exportImageViewModel.applyRequest()

        // Status bar height in pixels; composeScreen turns it into dp with the current density for
        // the top padding.
        val topOffset = ImmersionBar.getStatusBarHeight(this)
        exportImageContentView.setContent {
            composeContent(topOffset)
        }
    }

    @Composable
    private fun composeContent(topPadding: Int) {
        // The provider hands its Int mode to composeScreen, which passes it to ExportPager.
        AdaptiveUiValuesProvider(applyNoIndication = false) {
            composeScreen(topPadding, it)
        }
    }

    @Composable
    private fun composeScreen(topPadding: Int, adaptiveMode: Int) {
        // The screen shows an unknown size until the flow emits its first state.
        val bindingState by exportImageViewModel.observeEvents().collectAsState(FileSizeState.Unknown)
        val density = LocalDensity.current

        // State is passed as a lambda so the pager reads the latest bindingState when it
        // recomposes; the last callback passes the chosen export value to startExport.
        ExportPager(
            Modifier
                .background(Color.White)
                .padding(top = with(density) { topPadding.toDp() }),
            adaptiveMode,
            exportImageViewModel.getWatermarkHandler(),
            exportImageViewModel.getResolutionHandler(),
            exportImageViewModel.getQualityHandler(),
            exportImageViewModel.getFormatHandler(),
            { bindingState },
            { launchUnlockCheck() },
            { handleBackPress() },
            { export -> startExport(export) }
        )
    }

    /**
     * isFastClick drops rapid repeat taps, and the view lifecycle scope cancels the wait when the
     * view is destroyed.
     */
    private fun launchUnlockCheck() {
        if (!BaseActivity.isFastClick()) {
            viewLifecycleOwner.lifecycleScope.launch {
                UnlockHelper.getInstance().awaitUnlockDialog(this@ExportImageFragment.requireActivity())
            }
        }
    }

    /**
     * Loading is shown before the coroutine and hidden in invokeOnCompletion, which runs after
     * success, a caught error or cancellation. For example, export 0 records
     * handleAction(request?.from), while export 3 records shareItem(getShareName(3)), and both
     * then call exportImage(export).
     */
    private fun startExport(export: Int) {
        showLoading()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // An export value of 0 saves the file to the gallery; any other value is a share target,
                // tracked by its share name.
                if (export == 0) {
                    ShareActionHandler.handleAction(request?.from)
                } else {
                    ShareActionHandler.shareItem(getShareName(export))
                }
                exportImage(export)
            } catch (e: Exception) {
                e.printStackTrace()
                // Cancellation is caught like any other error but gives no toast; other errors
                // show their message, or "error" when it is null.
                if (e !is CancellationException) {
                    showToast(e.message ?: "error")
                }
            }
        }.invokeOnCompletion { onExportFinished(it) }
    }

    /**
     * Hides the loading indicator whatever the outcome; the throwable is not used.
     */
    private fun onExportFinished(e: Throwable?) {
        hideLoading()
    }

    private fun handleBackPress() {
        if (BaseActivity.isFastClick()) return

        this.closePage()
    }

    /**
     * The dialog is dismissed first. With flag true a review is requested and adAction runs in its
     * callback; with flag false adAction runs at once, and a null adAction does nothing.
     */
    private fun handleConfirmClick(flag: Boolean, activity: AppCompatActivity, adAction: (() -> Unit)?, dt: CommonDialog, view: TextView) {
        dt.dialogDismiss()
        if (flag) {
            UnlockHelper.requestReview(activity) {
                adAction?.invoke()
            }
        } else {
            adAction?.invoke()
        }
    }

    /**
     * Routes to the "MainActivity" action of the "Main" module, then dismisses the dialog.
     */
    private fun handleSaveDialogAction(activity: AppCompatActivity, dt: CommonDialog, view: TextView) {
        Router.builder().action("MainActivity").module("Main").build().call()
        dt.dialogDismiss()
    }

    /**
     * The dialog can be cancelled but not dismissed by an outside tap. The second-button handler
     * passes isAd as the review flag to handleConfirmClick, and the first-button handler goes back
     * to the main screen.
     */
    fun showSaveSuccessDialog(activity: AppCompatActivity, isAd: Boolean, adAction: (() -> Unit)? = null) {
        DialogBuildFactory(activity)
            .newTextDialogBuilder()
            .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
            .setActionResSimple(com.ralbenex.exporter.R.string.save_result_success)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setCancelButtonRes(com.ralbenex.exporter.R.string.back_main)
            .setCancelable(true)
            .setOutsideDismissible(false)
            .build()
            .setOnSecondButton { dialog, view ->
                handleConfirmClick(isAd, activity, adAction, dialog, view)
            }.setOnFirstButton { dialog, view ->
                handleSaveDialogAction(activity, dialog, view)
            }.showDialog()
    }

    /**
     * Success dialog whose second button leads to the questionnaire; used as the callback of the
     * VIP questionnaire.
     */
    private fun showSuccessDialogAfterVip(activity: AppCompatActivity) {
        showSaveSuccessDialog(activity, false) {
            QuestionnaireDialog.showIfNeeded(activity)
        }
    }

    /**
     * Called from exportImage inside withContext(Dispatchers.Main), and hides the loading
     * indicator itself because the dialogs appear before startExport completes.
     */
    @MainThread
    private fun showSaveSuccess() {
        hideLoading()

        val activity = supportActivity
        // Short-circuit order matters: the VIP questionnaire is tried only for a live activity,
        // and when showIfEligible returns true the rest is skipped, so only its callback can show
        // the success dialog.
        if (activity != null && !activity.isDestroyed && activity.isFinishing.not() &&
            !VipQuestionnaireDialog.showIfEligible(activity) {
                showSuccessDialogAfterVip(activity)
            }
        ) {
            // A pending questionnaire gets the success dialog with the questionnaire as its
            // follow-up, and the early return also skips the interstitial.
            if (QuestionnaireDialog.shouldShow(activity)) {
                showSaveSuccessDialog(activity, false) {
                    QuestionnaireDialog.showIfNeeded(activity)
                }
                return
            }

            // Without in-app review support the praise dialog comes first and the success dialog
            // follows from its callback; with support the success dialog itself requests a review.
            if (!isInAppReviewSupported()) {
                PraiseDialog.showIfNeeded(activity) {
                    showSaveSuccessDialog(activity, false)
                }
            } else {
                showSaveSuccessDialog(activity, true)
            }
            // Reached only on the praise and review paths, so the interstitial never follows the
            // questionnaire paths.
            with(AdStateManager) { activity.launchInterstitial(AdDisplayPosition.SaveSuccess) }
        }
    }

    /**
     * Any exception from the export propagates to startExport's catch; exportCpu is the same value
     * startExport received.
     */
    private suspend fun exportImage(exportCpu: Int) {
        val exportHandle = exportImageViewModel.getExportHandle()

        // Null when request is null.
        val info = request?.requestAigcInfo()

        // Logs with the current logger offsets and restores the previous ones afterwards
        val logOffset = AppLogger.config.methodOffset
        val logCount = AppLogger.config.methodCount
        if (AppLogger.config.isEnabled) {
            val lastOffset: Int
            val lastCount: Int
            synchronized(AppLogger.config) {
                lastOffset = AppLogger.config.methodOffset
                lastCount = AppLogger.config.methodCount
            }
            AppLogger.config.methodOffset = logOffset
            AppLogger.config.methodCount = logCount
            try {
                AppLogger.log("test_", "export type=$exportCpu, aigcInfo=$info, request=$request")
            } finally {
                synchronized(AppLogger.config) {
                    if (
                        AppLogger.config.methodOffset == logOffset && AppLogger.config.methodCount == logCount
                    ) {
                        AppLogger.config.methodOffset = lastOffset
                        AppLogger.config.methodCount = lastCount
                    }
                }
            }
        }

        // Suspends until the export handle finishes its work.
        val fetchTask = exportHandle.exportOnIo(this, this, exportCpu, info)

        withContext(Dispatchers.Main) {
            // Every result shows its title toast, and only a SaveOutcome goes on to the success
            // flow.
            showToast(fetchTask.titleRes)

            if (fetchTask is SaveOutcome) {
                showSaveSuccess()

                // A result that is not persistent has its uri added to recent content, so that
                // content is still recorded after export.
                if (fetchTask.isPersistent().not()) {
                    RecentContentManager.importRecentUri(fetchTask.getUri(), false)
                }
            }
        }
    }

    /**
     * Lookup order: the previous fragment, then the parent fragment, then the activity; the first
     * ImageExportOwner answers and later ones are not asked. Each step is logged with the same
     * save and conditional restore of logger offsets used in exportImage.
     */
    @Throws(FileNotFoundException::class)
    override suspend fun getFetchResult(size: IntSize): FetchResult? {
        val previousFragment = getPreFragment()

        val startOffset = AppLogger.config.methodOffset
        val startCount = AppLogger.config.methodCount
        if (AppLogger.config.isEnabled) {
            val lastOffset: Int
            val lastCount: Int
            synchronized(AppLogger.config) {
                lastOffset = AppLogger.config.methodOffset
                lastCount = AppLogger.config.methodCount
            }
            AppLogger.config.methodOffset = startOffset
            AppLogger.config.methodCount = startCount
            try {
                AppLogger.log(
                    "test_",
                    "ExportImageFragment getFetchResult preFragment=$previousFragment, parentFragment=$parentFragment, activity=$activity"
                )
            } finally {
                synchronized(AppLogger.config) {
                    if (AppLogger.config.methodOffset == startOffset && AppLogger.config.methodCount == startCount) {
                        AppLogger.config.methodOffset = lastOffset
                        AppLogger.config.methodCount = lastCount
                    }
                }
            }
        }

        // A previous fragment that owns the image wins even when the parent or the activity also
        // implements ImageExportOwner.
        if (previousFragment is ImageExportOwner) {
            val logOffset = AppLogger.config.methodOffset
            val logCount = AppLogger.config.methodCount
            if (AppLogger.config.isEnabled) {
                val lastOffset: Int
                val lastCount: Int
                synchronized(AppLogger.config) {
                    lastOffset = AppLogger.config.methodOffset
                    lastCount = AppLogger.config.methodCount
                }
                AppLogger.config.methodOffset = logOffset
                AppLogger.config.methodCount = logCount
                try {
                    AppLogger.log("test_", "ExportImageFragment getFetchResult from preFragment", previousFragment)
                } finally {
                    synchronized(AppLogger.config) {
                        if (AppLogger.config.methodOffset == logOffset && AppLogger.config.methodCount == logCount) {
                            AppLogger.config.methodOffset = lastOffset
                            AppLogger.config.methodCount = lastCount
                        }
                    }
                }
            }
            return previousFragment.getFetchResult(size)
        }

        val parent = parentFragment
        if (parent is ImageExportOwner) {
            val logOffset = AppLogger.config.methodOffset
            val logCount = AppLogger.config.methodCount
            if (AppLogger.config.isEnabled) {
                val lastOffset: Int
                val lastCount: Int
                synchronized(AppLogger.config) {
                    lastOffset = AppLogger.config.methodOffset
                    lastCount = AppLogger.config.methodCount
                }
                AppLogger.config.methodOffset = logOffset
                AppLogger.config.methodCount = logCount
                try {
                    AppLogger.log("test_", "ExportImageFragment getFetchResult from parentFragment", parent)
                } finally {
                    synchronized(AppLogger.config) {
                        if (AppLogger.config.methodOffset == logOffset && AppLogger.config.methodCount == logCount) {
                            AppLogger.config.methodOffset = lastOffset
                            AppLogger.config.methodCount = lastCount
                        }
                    }
                }
            }
            return parent.getFetchResult(size)
        }

        val ownerActivity = activity
        if (ownerActivity is ImageExportOwner) {
            val logOffset = AppLogger.config.methodOffset
            val logCount = AppLogger.config.methodCount
            if (AppLogger.config.isEnabled) {
                val lastOffset: Int
                val lastCount: Int
                synchronized(AppLogger.config) {
                    lastOffset = AppLogger.config.methodOffset
                    lastCount = AppLogger.config.methodCount
                }
                AppLogger.config.methodOffset = logOffset
                AppLogger.config.methodCount = logCount
                try {
                    AppLogger.log("test_", "ExportImageFragment getFetchResult from activity", ownerActivity)
                } finally {
                    synchronized(AppLogger.config) {
                        if (AppLogger.config.methodOffset == logOffset && AppLogger.config.methodCount == logCount) {
                            AppLogger.config.methodOffset = lastOffset
                            AppLogger.config.methodCount = lastCount
                        }
                    }
                }
            }
            return ownerActivity.getFetchResult(size)
        }

        val endOffset = AppLogger.config.methodOffset
        val endCount = AppLogger.config.methodCount
        if (AppLogger.config.isEnabled) {
            val lastOffset: Int
            val lastCount: Int
            synchronized(AppLogger.config) {
                lastOffset = AppLogger.config.methodOffset
                lastCount = AppLogger.config.methodCount
            }
            AppLogger.config.methodOffset = endOffset
            AppLogger.config.methodCount = endCount
            try {
                AppLogger.log("test_", "ExportImageFragment getFetchResult no owner found")
            } finally {
                synchronized(AppLogger.config) {
                    if (AppLogger.config.methodOffset == endOffset && AppLogger.config.methodCount == endCount) {
                        AppLogger.config.methodOffset = lastOffset
                        AppLogger.config.methodCount = lastCount
                    }
                }
            }
        }

        // Reached only when none of the three is an ImageExportOwner; error throws an
        // IllegalStateException with this message.
        error("ImageExportOwner is null")
    }
}
