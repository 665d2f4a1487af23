package unnamed

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.ralbenex.beautycamera.widget.beauty.BeautyCameraView
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Tells the camera view the vertical band its preview is centred in: from [topSpacing] below the
 * top bar down to [bottomSpacing] above the primary control (the beauty switch), in pixels of the
 * preview box. Each limit waits until the layouts it needs have been reported.
 */
class LayoutPositionTracker(
    private val density: () -> Density,
    private val topSpacing: Dp,
    private val bottomSpacing: Dp,
) : BeautyCameraView.PreviewSizeProvider {

    private val previewBounds = MutableStateFlow<Rect?>(null)
    private val primaryBounds = MutableStateFlow<Rect?>(null)
    private val topBarBounds = MutableStateFlow<Rect?>(null)

    /** The preview box, which the limits are measured from. */
    fun reportCoordinates(coordinates: LayoutCoordinates) {
        previewBounds.value = coordinates.boundsInRoot()
    }

    fun reportPrimary(coordinates: LayoutCoordinates) {
        primaryBounds.value = coordinates.boundsInRoot()
    }

    fun reportTopBar(coordinates: LayoutCoordinates) {
        topBarBounds.value = coordinates.boundsInRoot()
    }

    /** The top limit. */
    override suspend fun getPreviewWidth(): Int {
        val preview = previewBounds.filterNotNull().first()
        val topBar = topBarBounds.filterNotNull().first()
        val spacing = with(density()) { topSpacing.toPx() }
        return (topBar.bottom - preview.top + spacing).roundToInt()
    }

    /** The bottom limit. */
    override suspend fun getPreviewHeight(): Int {
        val preview = previewBounds.filterNotNull().first()
        val primary = primaryBounds.filterNotNull().first()
        val spacing = with(density()) { bottomSpacing.toPx() }
        return (primary.top - preview.top - spacing).roundToInt()
    }
}
