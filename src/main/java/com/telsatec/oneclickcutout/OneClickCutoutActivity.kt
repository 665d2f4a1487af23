/*
 * Hosts a one-click cutout editing screen: it obtains an image, has the view model load it behind
 * a loading dialog, and returns the saved image to whoever opened it. onCreate sets the view
 * model's mode, registers back handling and builds the panel state; createComposeView keeps the
 * ComposeView, and onInitUI sets its content and picks the image source. The source is router
 * parameters when a navigator key exists, otherwise an intent extra, otherwise a permission
 * request followed by a picker. Results go back through Router when fromName is set, or through
 * setResult otherwise.
 */
package com.telsatec.oneclickcutout

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.compose.foundation.LocalIndication
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.widget.compose.NoIndication
import com.telsatec.oneclickcutout.ui.OneClickCutoutHome
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import unnamed.ColorPickerController
import unnamed.EditActionPage
import unnamed.Navigator2
import unnamed.PermissionRequester2
import unnamed.PickerDialogState
import unnamed.Response2
import unnamed.Router

class OneClickCutoutActivity : BaseComposeActivity() {

    /**
     * Router key of the caller, read in onInitUI. When non-null, saveResult replies through Router
     * and then clears it, so onDestroy sends its code -8 response only if no result was sent.
     */
    private var fromName: String? = null

    private lateinit var composeView: ComposeView

    /**
     * Panel state from ColorPickerController. It must be assigned before ComposeRoot first
     * composes, because the effect there reads it.
     */
    private lateinit var unSafeData: PickerDialogState

    val viewModel: OneClickCutoutViewModel by viewModels()
    private val abandonDialog by lazy {
        AbandonEditingDialog(this)
    }

    @Composable
    private fun ComposeScaffold(screenType: Int) {
        Scaffold(containerColor = Color.White) { innerPadding ->
            OneClickCutoutHome(
                viewModel,
                screenType,
                innerPadding
            )
        }
    }

    @Composable
    private fun ProvideIndicationContent(content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalIndication provides NoIndication()) {
            content()
        }
    }

    /**
     * Enabled from the start. It finishes at once only when the engine is ready and the binder
     * reports saved; otherwise it sets an abandon-dialog callback that finishes on true and
     * ignores false.
     */
    private val defaultBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.isEngineReady && viewModel.binder.isSaved()) {
                    finishFromCallback()
                    return
                }
                abandonDialog.setCallback {
                    if (!it) {
                        return@setCallback
                    }
                    finishFromCallback()
                }
            }
        }
    }

    private val cutoutHelper by lazy {
        ColorPickerController(this)
    }

    @Composable
    private fun ComposeRoot() {
        // Keyed on the panel state: the host is bound while this composition is alive and set to
        // null on dispose, so the view model does not keep the panel after the view is gone.
        DisposableEffect(unSafeData) {
            viewModel.bindHost(unSafeData)
            onDispose { viewModel.bindHost(null) }
        }
        AdaptiveUiValuesProvider { screenType ->
            ProvideIndicationContent {
                ComposeScaffold(screenType)
            }
        }
    }

    private fun createUnSafeData(): PickerDialogState {
        return cutoutHelper.createPanel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing NeedHd extra counts as true.
        viewModel.cmsMode = intent.getBooleanExtra("NeedHd", true)
        // Passing this as lifecycle owner removes the callback when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, defaultBackPressedCallback)
        unSafeData = createUnSafeData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A non-null fromName here means saveResult never replied, so the caller still gets a
        // response.
        fromName?.let {
            Router.sendResult(it, Response2.ofCode(-8))
        }
        EditActionPage.currentName = null
    }

    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView {
        return ComposeView(this).apply {
            // The whole compose tree moves as one unit in activity transitions.
            isTransitionGroup = true
            composeView = this
            setContentView(this)
        }
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        composeView.setContent {
            ComposeRoot()
        }
        fromName = Navigator2.getNavigatorKey(this)
        if (fromName != null) {
            try {
                // A missing routing throws, and the catch below finishes the activity.
                val remoteRouting = Navigator2.getRemoteRouting(intent) ?: throw IllegalArgumentException("remoteRouting is null")
                val params = remoteRouting.params
                val name = if (params != null && params.containsKey("FromName")) {
                    try {
                        // A value of another type is treated as null, with logging only in debug
                        // builds.
                        params["FromName"] as String?
                    } catch (e: ClassCastException) {
                        if (Router.isDebug()) {
                            Navigator2.logger.logError(e)
                            Router.logVerbose(
                                "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:null",
                                "FromName"
                            )
                        }
                        null
                    }
                } else {
                    null
                }
                setFromName(name)
                val imageParams = remoteRouting.params
                // Any exception from reading or wrapping the parameter finishes the activity. A
                // null result from wrap also finishes, inside loadImageSource.
                loadImageSource(
                    ImageSource.wrap(
                        if (imageParams != null && imageParams.containsKey("ImageParcelableParameter")) {
                            imageParams["ImageParcelableParameter"]
                        } else {
                            null
                        }
                    )
                )
            } catch (e: Exception) {
                finish()
            }
            return
        }
        // Intent path, used when no navigator key exists.
        setFromName(intent?.getStringExtra("FromName"))
        val imageParcelable = intent?.let {
            IntentCompat.getParcelableExtra(it, "ImageParcelableParameter", Parcelable::class.java)
        }
        // If the extra is absent or wrapping it throws, control falls through to the permission
        // request.
        if (imageParcelable != null) {
            try {
                loadImageSource(ImageSource.wrap(imageParcelable))
                return
            } catch (e: Exception) {
                // fall back to asking for permission and picking an image
            }
        }
        PermissionRequester2.request(this, ::onRequestPermissionsResult)
    }

    private fun finishFromCallback() {
        finish()
    }

    /**
     * A null source finishes at once. The coroutine runs in lifecycleScope, so it is cancelled
     * when the activity is destroyed.
     */
    private fun loadImageSource(source: ImageSource?) {
        if (source == null) {
            finish()
            return
        }
        lifecycleScope.launch {
            // The loading view shows no cancel tag while the image loads.
            val loading = getLoadDialog() ?: return@launch
            val result = loading.runWithLoadingResult(showLoadSpinner = false) {
                viewModel.loadImage(this, source, this@OneClickCutoutActivity, loading)
            }.map { it == true }
            val exception = result.exceptionOrNull()
            // A cancelled load leaves the activity open. Any other failure, or a false result,
            // finishes it. For example, a loader returning null maps to false and finishes.
            if (exception !is CancellationException) {
                if (!result.getOrDefault(false)) {
                    finish()
                }
            }
        }
    }

    private fun onRequestPermissionsResult(granted: Boolean) {
        checkedAuthorize(granted)
    }

    fun setFromName(fromName: String?) {
        EditActionPage.currentName = fromName
    }

    /**
     * Replies through Router when a caller key exists, otherwise sets RESULT_OK with the URI as
     * data; either way the activity then finishes.
     */
    fun saveResult(imageUri: Uri) {
        if (this.fromName != null) {
            Router.sendResult(this.fromName!!, Response2.success(imageUri))
            this.fromName = null
        } else {
            Intent().let { intent ->
                intent.data = imageUri
                setResult(Activity.RESULT_OK, intent)
            }
        }

        super@OneClickCutoutActivity.finish()
    }

    override fun getPageTitle(): String {
        return "一键抠图"
    }

    /**
     * Denied permission finishes. When granted, it asks for any image MIME type; a null URI, such
     * as a cancelled pick, finishes, otherwise the image is loaded.
     */
    private fun checkedAuthorize(isAuthorize: Boolean) {
        if (!isAuthorize) {
            super.finish()
            return
        }
        requestUri("image/*") { imageUri ->
            if (imageUri == null) {
                super@OneClickCutoutActivity.finish()
                return@requestUri
            }
            loadImageSource(ImageSource.wrap(imageUri))
        }
    }
}
