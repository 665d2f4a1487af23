/*
 * Runs a Compose screen that turns a chosen image, optionally with text, into a generation request
 * and then shows its progress. Its state lives in two view models obtained from the host activity:
 * paramsState holds the current request and isProcessing switches the screen into its gallery
 * mode. Requests can come from a launch-argument Uri, a picked image, or the composable's check
 * and generate callbacks. Each of these goes through submitInput, which hands the params to
 * updateParams before raising the processing flag. Back presses first leave processing mode, and
 * only a back press outside it finishes the activity.
 */
package com.ralbenex.aiartist

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.BundleCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import com.ralbenex.aiartist.ui.viewmodels.TextRelevantViewModel
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.codeutils.RuntimeConfig
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import unnamed.AIRouter
import unnamed.EffectSettings
import unnamed.DialogAction
import unnamed.GenerateParams
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils2
import unnamed.PermissionRequester2
import unnamed.Router
import unnamed.ToastUtils

class AIArtistFragment : BaseViewDataBindingFragment<ViewDataBinding>() {

    /**
     * Scoped to the host activity, so every caller in that activity using this class shares one
     * instance; it holds the processing flag, the params and the result that the back handler
     * clears.
     */
    val paintingViewModel by lazy {
        ViewModelProvider(supportActivity).get(PaintingGalleryViewModel::class.java)
    }
    /**
     * Also activity-scoped; the keyboard listener in onCreateView sets its expanded and focus
     * state.
     */
    val textViewModel by lazy {
        ViewModelProvider(supportActivity).get(TextRelevantViewModel::class.java)
    }

    /**
     * isGenerating is read each time this composition runs and is passed on as showGallery.
     */
    @Composable
    private fun composeContent() {
        val context = LocalContext.current
        // Image loads launched in this scope are cancelled when the composable leaves the
        // composition.
        val coroutineScope = rememberCoroutineScope()

        val isGenerating = isGenerating()

        // onCheck returns the negation of byUnlock: true for the direct submit path, including
        // when it only shows the no-network dialog, and false when it routes to image picking.
        AIRouter(
            showGallery = isGenerating,
            paintingViewModel,
            textViewModel,
            onPickImage = { loadSource ->
                handleImageSource(context, coroutineScope, loadSource)
            },
            onResult = {
                setGenerating(it)
            },
            onGenerate = { params ->
                onGenerateFragment(context, params)
            },
            onCheck = { input, byUnlock ->
                if (byUnlock) {
                    openContainerForImagePick()
                } else {
                    // The input is stored and then read back through getCurrentInput, so the
                    // submitted params are exactly those just written.
                    if (NetworkUtils.isConnected()) {
                        setInput(input)
                        submitInput(getCurrentInput())
                    } else {
                        noNetworkDialog.show()
                    }

                }
                byUnlock.not()
            }
        )
    }

    // Loads the image, hands it to the eraser module and closes this screen.
    private fun handleImageSource(
        context: Context,
        coroutineScope: CoroutineScope,
        loadSource: suspend () -> ImageSource?
    ) {
        // A rapid repeat tap returns here, before any spinner or load starts.
        if (BaseActivity.isFastClick()) return
        showLoading()
        // The Job is kept only to attach the completion handler below.
        val task = coroutineScope.launch {
            val result = loadSource()
            if (result != null) {
                Router.builder()
                    .module("Eraser")
                    .action("DefaultAction")
                    .param("NeedCallback", false)
                    .param(
                        "ImageParcelableParameter",
                        result
                    )
                    .build()
                    .call()
                // The host activity is finished only after the route call returns with a loaded
                // image.
                supportActivity.finish()
            } else {
                ToastUtils.show(context, com.ralbenex.aiartist.R.string.ai_jump_failed, Toast.LENGTH_SHORT)
            }
        }
        // Runs on success, on a null result and on failure or cancellation, so the spinner is
        // hidden on every outcome.
        task.invokeOnCompletion {
            hideLoading()
        }
    }

    /**
     * onCreateView is overridden and returns a ComposeView without inflating a layout.
     */
    override fun getLayoutId(): Int = 0

    override fun initData(savedInstanceState: Bundle?) {
    }

    private fun onGenerateFragment(
        context: Context,
        params: GenerateParams?
    ) {
        InAppPurchaseTracker.setSourceCode(19)
        // With a positive free count, for example 3, generation runs only if
        // requestUnlockForActivity returns true. With 0, checkUnlock is used instead and
        // generation runs only if it returns false.
        if (EffectSettings.aiPaintingFreeCount > 0) {
            // Tied to the fragment's view lifecycle, so a pending unlock request is cancelled when
            // the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                val result = UnlockHelper.getInstance().requestUnlockForActivity(
                    supportActivity,
                    11,
                    EffectSettings.aiPaintingFreeCount
                )
                if (result) {
                    generate(context, params)
                }
            }
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                val unlock = UnlockHelper.checkUnlock(
                    11,
                    supportActivity
                )
                if (unlock.not()) {
                    generate(context, params)
                }
            }
        }
    }

    override fun onBackPressedSupport() = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        supportActivity.onBackPressedDispatcher.addCallback(this) {
            LogUtils2.log("AIArtistFragment", "onBackPressedSupport")
            // A first back press while generating clears the flag and the result. The next one
            // finishes the activity.
            if (isGenerating()) {
                setGenerating(false)
                paintingViewModel.setResult(null)
            } else {
                activity?.finish()
            }
        }
    }


    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(inflater.context).apply {
            // The composition is disposed together with the view tree's lifecycle rather than when
            // the view detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Runs on every view creation, so as long as the argument is present its Uri is submitted
        // again, with empty text, each time the view is rebuilt.
        arguments?.let { bundle ->
            val uri =
                BundleCompat.getParcelable(bundle, "AIArtistActivity", Uri::class.java)
            if (uri != null) {
                setInput(
                    GenerateParams(
                        ImageSource.wrap(uri),
                        userInput = ""
                    )
                )
                submitInput(getCurrentInput())
            }
        }

        // The listener is bound to the activity, not the fragment's view. A closed keyboard
        // expands the text panel and clears focus, and an open one collapses it.
        KeyboardVisibilityEvent.setEventListener(supportActivity, supportActivity) { isOpen ->
            textViewModel.setExpanded(!isOpen)
            if (!isOpen) {
                textViewModel.clearFocusAndCollapse()
            }
        }
        LogUtils2.log("AIArtistFragment", "onCreateView", isGenerating(), paintingViewModel.resultCode, paintingViewModel)
        composeView.setContent {
            composeContent()
        }
        return composeView
    }

    // Shows the retry dialog when the host can show it, otherwise falls back to a toast.
    val noNetworkDialog: DialogAction by lazy {
        // Built on first access. If there is no activity or construction throws, the dialog stays
        // null and every later show falls back to a toast.
        val dialog = try {
            supportActivity?.let {
                SimpleDialog(it).apply {
                        setMessageRes(com.ralbenex.commont.R.string.network_fail_retry)
                    }
            }
        } catch (e: Exception) {
            null
        }
        DialogAction {
            val activity = supportActivity
            // The activity is checked on each show because the lazily built dialog can outlive a
            // usable activity.
            if (dialog != null && activity != null && !activity.isDestroyed && !activity.isFinishing) {
                // The dialog must be shown on the main thread, so calls from other threads are
                // posted to the UI thread.
                if (RuntimeConfig.isMainThread()) {
                    dialog.show()
                } else {
                    activity.runOnUiThread {
                        dialog.show()
                    }
                }
            } else {
                ToastUtils.show(
                    context,
                    com.ralbenex.commont.R.string.network_fail_retry,
                    Toast.LENGTH_SHORT
                )
            }
        }
    }

    fun generate(context: Context, params: GenerateParams?) {
        // Runs before any branch, including the null-params restart.
        UnlockHelper.setEnabledStatic(false)
        if (params != null) {
            // Empty text routes to image picking even when params carries an image; for example,
            // GenerateParams(image, userInput = "") opens the picker.
            if (params.userInput.isEmpty()) {
                openContainerForImagePick()
            } else {
                if (NetworkUtils.isConnected()) {
                    setInput(params)
                    submitInput(params)
                } else {
                    noNetworkDialog.show()
                }
            }
        } else {
            // Null params (the gallery asking to generate again once unlocked) restart the current params.
            paintingViewModel.startProcessing(context)
        }
    }

    private fun openContainerForImagePick() {
        // The host must be a ContainerActivity. Only a granted permission result goes on to
        // pickImage.
        val containerActivity = supportActivity as ContainerActivity
        PermissionRequester2.request(containerActivity, ::onPermissionsResult)
    }

    private fun onPermissionsResult(granted: Boolean) {
        if (granted) {
            pickImage()
        }
    }

    private fun pickImage() {
        registerUriCallback { uri ->
            handlePickedUri(uri)
        }
    }

    private fun handlePickedUri(uri: Uri?) {
        // A cancelled pick ends here silently. The network check comes before any state change, so
        // params stay untouched while offline.
        if (uri == null) return
        if (NetworkUtils.isConnected().not()) {
            noNetworkDialog.show()
            return
        }
        val source = ImageSource.wrap(uri)
        // Replaces the whole params, so text from an earlier request is not copied into this one.
        setInput(
            GenerateParams(source)
        )
        submitInput(getCurrentInput())
    }

    /**
     * The same flag drives showGallery in composeContent and the back-press branch in onCreate.
     */
    fun isGenerating(): Boolean {
        return paintingViewModel.isProcessing.value
    }

    fun setGenerating(task: Boolean) {
        paintingViewModel.isProcessing.value = task
    }

    private fun setInput(params: GenerateParams) {
        paintingViewModel.paramsState.value = params
    }

    private fun getCurrentInput(): GenerateParams {
        return paintingViewModel.paramsState.value
    }

    /**
     * Every submit path in this class ends here: launch argument, onCheck, picked Uri and
     * generate.
     */
    fun submitInput(params: GenerateParams) {
        // The flag is raised only after updateParams has the params.
        paintingViewModel.updateParams(params)
        setGenerating(true)
    }


}
