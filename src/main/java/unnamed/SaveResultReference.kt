/*
 * Hands back the view model's saveResult as a bound suspending reference without calling it.
 */
package unnamed

import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import com.ralbenex.commont.source.ImageSource

fun saveResultReference(viewModel: PaintingGalleryViewModel): suspend () -> ImageSource? = viewModel::saveResult
