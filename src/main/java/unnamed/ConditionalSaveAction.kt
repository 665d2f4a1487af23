/*
 * The suspending gate runs first, and only a true result leads anywhere. It then reports an image
 * or text regenerate and restarts processing with the given context.
 */
package unnamed

import android.content.Context
import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import kotlinx.coroutines.CoroutineScope

suspend fun conditionalSaveAction(
    scope: CoroutineScope,
    onAdDismissed: (suspend () -> Boolean),
    viewModel: PaintingGalleryViewModel,
    context: Context
): Unit = if (onAdDismissed()) {
    // A non-null image source marks the run as image-based rather than text-based.
    if (viewModel.params.imageSource() != null) {
        ActionTracker.INSTANCE.reportImageRegenerate()
    } else {
        ActionTracker.INSTANCE.reportTextRegenerate()
    }
    viewModel.startProcessing(context)
} else Unit
