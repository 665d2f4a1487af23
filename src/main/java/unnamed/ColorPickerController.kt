/*
 * Builds the state behind the cutout screen's picker panel and answers its callbacks. Dismissing
 * goes through the activity's back dispatcher. Loading renders the cutout, writes it to a PNG temp
 * file on the IO dispatcher and passes the file's uri to the activity. Picking an image asks the
 * activity for an image uri. Picking a palette color opens one dialog whose receiver is re-pointed
 * at each caller, while picking with a flag lays a PickColorView over the content. That view is
 * created once, cached and added again on each later pick, and its color changes pass through one
 * shared state holder to the current callback.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.widget.colorpicker.ColorPickerDialog
import com.ralbenex.exporter.R
import com.telsatec.oneclickcutout.OneClickCutoutActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink

class ColorPickerController(
    private val activity: OneClickCutoutActivity
) {
    /**
     * Shared by every attachColorPicker call; each call replaces its callback, so only the latest
     * caller receives color changes.
     */
    private val state = ColorStateHolder()
    /**
     * Null until the first pick, then kept and reused by getOrCreatePickColorView.
     */
    private var pickColorView: PickColorView? = null

    fun createPanel(): PickerDialogState {
        val dialog = ColorPickerDialog(true)
        // One receiver per panel; showPaletteDialog re-points it before each show, so the dialog's
        // result goes to the most recent pickColor caller.
        val colorReceiver = ColorReceiver()
        pickColorView?.onColorChangeListener
        dialog.setPickerCallback(colorReceiver)
        return PickerDialogState(
            loadDialog = requireNotNull(activity.getLoadDialog()),
            density = Density(activity),
            onDismiss = { dispatchBackPressed() },
            onLoad = {
                with(activity.viewModel) {
                    // Captured once so the catch below restarts the same session that is stopped
                    // on the next line.
                    val currentMode = mode
                    currentMode.stopSession()
                    LogUtils.e("onForward", isEngineReady)
                    if (!isEngineReady) {
                        // Without an image in the engine there is no cutout to render: its source
                        // uri, when there is one, is the only result saved.
                        engine.imageSource?.uri?.let { uri -> activity.saveResult(uri); return@with }
                    }
                    try {
                        (activity.viewModel.cutoutImage() ?: throw Exception("result is null")).let { bitmap ->
                            TimingLogger.logStep("getResult end", bitmap)
                            // The block's value is the saved file's uri, and saveResult then runs
                            // back on the caller's context.
                            withContext(Dispatchers.IO) {
                                FileUtils.createTempFile().let { path ->
                                    path.sink().buffer().outputStream().use {
                                        // PNG keeps the alpha channel and is lossless, so the
                                        // quality value 100 does not change the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                                        it.flush()
                                    }
                                    TimingLogger.logStep("save", path)
                                    // A null uri throws, so the catch reports a failed save
                                    // instead of saving nothing.
                                    UriUtils.fileToUri(path) ?: throw Exception("uri is null")
                                }
                            }.let {
                                TimingLogger.logStep("setResult", it)
                                activity.saveResult(it)
                            }
                        }
                    } catch (e: Exception) {
                        // Coroutine cancellation uses this same exception type. It is rethrown
                        // here so the coroutine stops; the tool stopped above starts again only
                        // while the screen stays open.
                        if (e !is CancellationException) {
                            ToastUtils.showToast(R.string.save_result_fail)
                        } else {
                            if (!activity.isFinishing && !activity.isDestroyed) currentMode.startSession()
                            throw e
                        }
                        LogUtils.e("getResult", e)
                    }
                }
            }, pickImage = {
                requestImage(it)
            }, pickColorWithFlag = {
                showColorPicker(it)
            }, pickColor = {
                showPaletteDialog(colorReceiver, dialog, it)
            })
    }

    private fun dispatchBackPressed() {
        // Closing goes through the dispatcher, so any registered back callbacks run as they would
        // for a system back press.
        activity.onBackPressedDispatcher.onBackPressed()
    }

    private fun showPaletteDialog(
        colorReceiver: ColorReceiver,
        dialog: ColorPickerDialog,
        function: (Color) -> Unit
    ) {
        colorReceiver.setCallback(function)
        dialog.show(activity.supportFragmentManager, "paletteDialog")
    }

    private fun requestImage(it: (Uri) -> Unit) {
        // A null uri, as when no image is chosen, is dropped and the callback is not called.
        activity.requestUri("image/*") { uri -> if (uri != null) it(uri) }
    }

    private fun showColorPicker(it: (Color, Boolean) -> Unit) {
        attachColorPicker(it)
    }

    /**
     * Lays the pick view over the content and forwards each color to function. When end is true,
     * the overlay is taken off its parent and reset, so it can be attached again later.
     */
    fun attachColorPicker(function: (color: Color, end: Boolean) -> Unit) {
        LogUtils.e("color picker", function)
        val parent = getOrCreatePickColorView()
        parent.onColorChangeListener = state
        state.setCallback { color, end ->
            function.invoke(color, end)
            if (end) {
                val parent1 = parent.parent
                if (parent1 is ViewGroup) {
                    parent1.removeView(parent)
                }
                parent.reset()
            }
        }
        parent.cancelTracking()
    }

    fun getOrCreatePickColorView(): PickColorView {
        val old = pickColorView
        if (old != null) {
            val parent = old.parent
            LogUtils.e("getPickColorView", "old != null", old, parent)
            if (parent is ViewGroup) {
                parent.removeView(old)
            }
            old.reset()
            // The reused view is removed and added again so it sits above the content, filling it.
            activity.addContentView(old, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return old
        } else {
            val pickColorView = PickColorView(activity)
            activity.addContentView(pickColorView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            this.pickColorView = pickColorView
            return pickColorView
        }
    }
}
