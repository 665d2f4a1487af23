/*
 * Fetches the rendered image URI on the IO dispatcher. If a URI comes back, it sends a save event,
 * confirms and tracks the function, and reports an image or text export. A null URI shows a
 * failure toast instead.
 */
package unnamed

import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveImageAndNotify(viewModel: PaintingGalleryViewModel) {
    val uri = withContext(Dispatchers.IO) { viewModel.getRenderedUri() }

    if (uri != null) {
        viewModel.sendSaveEvent(uri)
        ConfirmFunctionAction.confirmAndTrack("Ai绘画")
        if (viewModel.params.imageSource() != null) {
            ActionTracker.INSTANCE.reportImageExport()
        } else {
            ActionTracker.INSTANCE.reportTextExport()
        }
    } else {
        ToastUtils.show("Save failed")
    }
}
